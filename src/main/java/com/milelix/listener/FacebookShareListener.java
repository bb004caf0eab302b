/*
 * Success and error callbacks for a Facebook share, each given one string.
 */
package com.milelix.listener;

public interface FacebookShareListener {
	void onSuccess(String postUrl);

	void onError(String message);
}
