// Stands in for the publisher SDK's Facebook client: no Facebook account here, answers at once.
package com.milelix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookGetInvitableFriendListener;
import com.milelix.listener.FacebookShareListener;

import org.json.JSONArray;

public class FacebookCore {
    private static final String NOT_INITIALIZED = "FacebookCore is not initialized";
    private static final FacebookCore INSTANCE = new FacebookCore();

    public static boolean isRunning;

    private boolean initialized;

    public static FacebookCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
    }

    public void share(String title, String description, String url, String imageUrl,
            Activity activity, String hashtag, FacebookShareListener listener) {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            listener.onError(NOT_INITIALIZED);
        } else if (url == null || url.isEmpty()) {
            listener.onError("Nothing to share: the url is empty");
        } else {
            listener.onSuccess(url);
        }
    }

    public void inviteGame(Activity activity, String message, String data, String title,
            String filters, String to, FacebookGameRequestListener listener) {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            listener.onError(NOT_INITIALIZED);
        } else if (message == null || message.isEmpty()) {
            listener.onError("A game request needs a message");
        } else {
            listener.onSuccess(to == null ? "" : to);
        }
    }

    public void getInvitableFriends(Activity activity, FacebookGetInvitableFriendListener listener) {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            listener.onError(NOT_INITIALIZED);
        } else {
            listener.onSuccess(new JSONArray());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isRunning = false;
    }
}
