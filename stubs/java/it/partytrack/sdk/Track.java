// Stands in for the Partytrack SDK: start only keeps the values it was given.
package it.partytrack.sdk;

import android.content.Context;

public class Track {
    public static Context context;
    public static int appId;
    public static String appKey;

    public static void start(Context context, int appId, String appKey) {
        Track.context = context;
        Track.appId = appId;
        Track.appKey = appKey;
    }
}
