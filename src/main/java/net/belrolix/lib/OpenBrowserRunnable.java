/*
 * Runnable that opens its stored URL string through Util.OpenURL, using the context it was given.
 */
package net.belrolix.lib;

import android.content.Context;

class OpenBrowserRunnable implements Runnable {
	private final String value;
	private final Context context;
	OpenBrowserRunnable(String s, Context context) {
		value = s;
		this.context = context;
	}
	@Override
	public void run() {
		Util.OpenURL(value, context);
	}	
}
