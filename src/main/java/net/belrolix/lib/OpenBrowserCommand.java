/*
 * Queued command for Browser::Open: run posts an OpenBrowserRunnable, so the URL opens on the
 * handler's thread.
 */
package net.belrolix.lib;

import android.content.Context;
import android.os.Handler;

class OpenBrowserCommand implements RunCommand{
	private final String value;
	OpenBrowserCommand(String s){
		value = s;
	}
	@Override
	public void run(Context context, Handler handler) {
		handler.post(new OpenBrowserRunnable(value, context));
	}	
}
