/*
 * Receives the callback broadcast that GCMIntentService sends after it posts a notification, and
 * passes the message extras to GCMUtil.onReceive_FG as one flat string array. When
 * FullscreenActivity.IsNativeLoaded() is false the broadcast is dropped before the bundle is read.
 */
package jp.allanor.kleelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

import net.belrolix.lib.GCMUtil;

public class GCMCallbackReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(KleeConstants.Tag.GCM, "GCMCallbackReceiver.onReceive");
		if ( !FullscreenActivity.IsNativeLoaded() ) {
			return;
		}
		Bundle bundle = intent.getBundleExtra(KleeConstants.Intent.GCM_CALLBACK_BUNDLE);
		Set<String> keys = bundle.keySet();
		// The array alternates key and value, with each server key renamed by toAppKey: a bundle
		// holding klee_notifyMessage="hi" becomes ["message", "hi"].
		ArrayList<String> keyValArray = new ArrayList<String>();
		for ( String key : keys ) {
			String val = bundle.get(key).toString();
			Log.i(KleeConstants.Tag.GCM, key + ", " + val);
			keyValArray.add(KleeConstants.GCM.toAppKey(key));
			keyValArray.add(val);
		}

		Log.i(KleeConstants.Tag.GCM, "call GCMUtil.onReceive_FG");
		GCMUtil.onReceive_FG(keyValArray.toArray(new String[keyValArray.size()]));
	}
}
