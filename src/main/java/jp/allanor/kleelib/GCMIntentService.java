/*
 * Customizes the GCM service base so a message is shown only when it carries a non-empty
 * klee_notifyMessage. In that case the notification opens SplashImageActivity, and the full extras
 * are then broadcast inside the app's own package under the package-specific callback action,
 * where GCMCallbackReceiver forwards them to native code.
 */
package jp.allanor.kleelib;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import net.belrolix.lib.Util;

public class GCMIntentService extends GCMIntentServiceBase {	
	@Override
	protected Class<?> getNotifyIntentDestinationClass() {
		System.out.println(" getNotifyIntentDestinationClass  ");
		return SplashImageActivity.class;
	}

	@Override
	protected void onReceived(Intent intent, Bundle extras) {
		//カスタマイズしたければ、ここを書き換える
		Util.Log.i(KleeConstants.Tag.GCM, "jp.allanor.kleelib GCMIntentService.onReceived");
		// The title falls back to "Klee" and the ticker to the message text. A missing message
		// becomes "", which skips both the notification and the callback.
		String notificationTitle = getStringFromBundle(extras, KleeConstants.GCM.KEY_NOTIFICATION_TITLE, "Klee");
		String notificationMessage = getStringFromBundle(extras, KleeConstants.GCM.KEY_NOTIFICATION_MESSAGE, "");
		String tickerString = getStringFromBundle(extras, KleeConstants.GCM.KEY_TICKER, notificationMessage);
		if ( !notificationMessage.isEmpty() ) {
			Notification notification = new Notification(KleeConstants.GCM.NOTIFICATION_ICON, tickerString, System.currentTimeMillis());
			Intent newIntent = new Intent(this, getNotifyIntentDestinationClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					getIntentRequestCode(), newIntent,
					0);
	
			notification.setLatestEventInfo(this, notificationTitle, notificationMessage, pendingIntent);
	
			// The id is reused, so each new notification replaces the previous one.
			sendNotification(DEFAULT_NOTIFICATION_ID, notification);

			//C++ callback
			Intent callbackIntent = new Intent();
			callbackIntent.putExtra(KleeConstants.Intent.GCM_CALLBACK_BUNDLE, extras);
			// For a package absent from CALLBACK_ACTION_MAP this action is the empty string.
			callbackIntent.setAction(KleeConstants.GCM.getCallbackAction(getBaseContext()));
			// setPackage keeps the broadcast within this application's receivers.
			callbackIntent.setPackage(getBaseContext().getPackageName());
			getBaseContext().sendBroadcast(callbackIntent);
		}
	}

    @Override
    protected int getIntentRequestCode() {
        return KleeConstants.Intent.START_ACTIVITY_REQ;
    }
}
