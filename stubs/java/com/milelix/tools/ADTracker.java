// Stands in for the publisher SDK's ad tracker: it keeps the key and the events it is sent.
package com.milelix.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADTracker {
    public static String AppsFlyerDevKey;
    public static List<String> sentEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void SendGoogleCreateRole(Activity activity) {
        sentEvents.add("create_role");
    }
}
