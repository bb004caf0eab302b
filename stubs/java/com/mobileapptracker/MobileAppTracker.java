// Stands in for the MobileAppTracker (MAT) SDK: one tracker that keeps what it is told.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public final Context context;
    public final String advertiserId;
    public final String conversionKey;
    public volatile boolean existingUser;
    public volatile String googleAdvertisingId;
    public volatile boolean limitAdTracking;
    public volatile String androidId;
    public volatile Activity referralSource;
    public volatile int sessionCount;

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(context, advertiserId, conversionKey);
    }

    // Null until init has been called.
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
        this.googleAdvertisingId = id;
        this.limitAdTracking = limitAdTracking;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setReferralSources(Activity activity) {
        this.referralSource = activity;
    }

    public synchronized void measureSession() {
        // Only counts the call, where the real SDK records a session with its tracking server.
        sessionCount++;
    }
}
