package net.belrolix.lib;

import android.content.Context;

class CameraCaptureRunnable implements Runnable {
	final CameraCaptureCommand outer;
	private final String value;
	private final Context context;
	CameraCaptureRunnable(CameraCaptureCommand o, String s, Context context) {
		outer = o;
		value = s;
		this.context = context;
	}
	@Override
	public void run() {
		// Runs on the handler's thread and passes value straight to Util.OpenURL.
		Util.OpenURL(value, context);
	}	
}
