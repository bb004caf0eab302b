/*
 * Base IntentService for GCM downstream messages. Each intent is classified with
 * GoogleCloudMessaging.getMessageType, only ordinary messages reach the overridable onReceived,
 * and the intent is then handed to GCMBroadcastReceiver.completeWakefulIntent. Subclasses must
 * name the activity a notification opens and may change the PendingIntent request code.
 */
package jp.allanor.kleelib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.belrolix.lib.Util;

abstract class GCMIntentServiceBase extends IntentService {
		public static final String PROPERTY_REG_ID = "GCM_registration_id";
		public static final String PROPERTY_APP_VERSION = "GCM_appVersion";
	public static final int ICON_DEFAULT = android.R.drawable.ic_dialog_info;
	public static final String GCMTAG = KleeConstants.Tag.GCM;
	public static final String DEFAULT_NOTIFICATION_TITLE = "GCM Notification";
	public static final String DEFAULT_NOTIFICATION_TEXT = "this is test";
	public static final String DEFAULT_NOTIFICATION_TICKERTEXT = "notification received!";
	public static final int DEFAULT_NOTIFICATION_ID = 0;

	public GCMIntentServiceBase() {
		super("GcmIntentService");
	}

    abstract protected Class<?> getNotifyIntentDestinationClass();
    /**
     * Request code for the notification's PendingIntent; GCMIntentService overrides it to return
     * START_ACTIVITY_REQ (1000).
     */
    protected int getIntentRequestCode() {
        return 9999;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm
				.getMessageType(intent);
		Util.Log.i(GCMTAG, "GCMIntentServiceBase.onHandleIntent: " + extras.toString());
		Util.Log.i(GCMTAG, "  messageType: " + messageType);
		// An intent with empty extras skips classification. Send errors and deleted-message
		// notices are only logged.
		if ( !extras.isEmpty() ) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Util.Log.i(GCMTAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Util.Log.i(GCMTAG, "Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Util.Log.i(GCMTAG, "Received: " + extras.toString());
				// 通常のメッセージだけを通知処理へ渡す
				onReceived(intent, extras);
			}
		}
		// Reached for every message type and for empty extras, after any onReceived call has
		// returned.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Default handling when a subclass does not override it: the extras "ticker", "title" and
	 * "message" fill the notification, each falling back to its DEFAULT_ constant. A tap starts
	 * getNotifyIntentDestinationClass in a new task.
	 */
	protected void onReceived(Intent intent, Bundle extras) {
		Util.Log.i(GCMTAG, "GCMIntentServiceBase.onReceived");
		Notification notification = new Notification(ICON_DEFAULT,
					getStringFromBundle(extras, "ticker", DEFAULT_NOTIFICATION_TICKERTEXT),
					System.currentTimeMillis());
		Intent newIntent = new Intent(this, getNotifyIntentDestinationClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				getIntentRequestCode(), newIntent,
				0);
		
		notification.setLatestEventInfo(this, getStringFromBundle(extras, "title", DEFAULT_NOTIFICATION_TITLE),
				getStringFromBundle(extras, "message", DEFAULT_NOTIFICATION_TEXT), pendingIntent);

		sendNotification(DEFAULT_NOTIFICATION_ID, notification);
	}

	protected void sendNotification(int uniqueID, Notification notification) {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(uniqueID, notification);
	}

	/**
	 * Returns the versionCode of the running app's own package. NameNotFoundException is rethrown
	 * as an unchecked RuntimeException.
	 */
	protected static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}  
	}
	
	/**
	 * A key that is missing, or whose value is not a String, yields defaultString. An empty string
	 * is returned as is, so it does not trigger the fallback.
	 */
	protected String getStringFromBundle(Bundle bundle, String key, String defaultString){
		String getStr = bundle.getString(key);
		if(getStr == null) getStr = defaultString;
		return getStr;
	}
}
