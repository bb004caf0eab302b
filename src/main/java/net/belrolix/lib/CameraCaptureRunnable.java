/*
 * Runnable that passes its stored string and context to Util.OpenURL, which starts a view intent
 * for it.
 */
package net.belrolix.lib;

import android.content.Context;

class CameraCaptureRunnable implements Runnable {
	private final String value;
	private final Context context;
	CameraCaptureRunnable(String s, Context context) {
		value = s;
		this.context = context;
	}
	@Override
	public void run() {
		Util.OpenURL(value, context);
	}	
}
