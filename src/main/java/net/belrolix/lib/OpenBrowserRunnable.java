package net.belrolix.lib;

import android.content.Context;

class OpenBrowserRunnable implements Runnable {
	final OpenBrowserCommand outer;
	private final String value;
	private final Context context;
	OpenBrowserRunnable(OpenBrowserCommand o, String s, Context context) {
		outer = o;
		value = s;
		this.context = context;
	}
	@Override
	public void run() {
		// Runs on the handler's thread when the posted work is taken off its queue.
		Util.OpenURL(value, context);
	}	
}
