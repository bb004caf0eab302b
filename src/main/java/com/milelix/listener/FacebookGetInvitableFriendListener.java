/*
 * Callbacks giving the invitable friends as a JSON array, or an error message.
 */
package com.milelix.listener;

import org.json.JSONArray;

public interface FacebookGetInvitableFriendListener {
	void onSuccess(JSONArray friends);

	void onError(String message);
}
