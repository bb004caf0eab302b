// Stands in for Google Cloud Messaging: registration ids are made locally, no server is asked.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Builds a new object on each call, while the real library hands back one shared instance.
        return new GoogleCloudMessaging(context);
    }

    // Gives "package:sender" (several senders joined with ","); an empty sender id is refused.
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
        }
        for (String id : senderIds) {
            if (id == null || id.isEmpty()) {
                throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
            }
        }
        return context.getPackageName() + ":" + String.join(",", senderIds);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
