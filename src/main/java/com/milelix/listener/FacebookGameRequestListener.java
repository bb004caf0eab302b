/*
 * Success and error callbacks for a Facebook game request sent from FbActivity.
 */
package com.milelix.listener;

public interface FacebookGameRequestListener {
	void onSuccess(String recipients);

	void onError(String message);
}
