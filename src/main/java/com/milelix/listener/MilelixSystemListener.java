/*
 * Callbacks for a logout and for errors, given an error string.
 */
package com.milelix.listener;

public interface MilelixSystemListener {
	void onLogOut();

	void onError(String errorString);
}
