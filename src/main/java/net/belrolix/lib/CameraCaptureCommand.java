/*
 * Queued command whose run posts a runnable to the given handler; that runnable opens the stored
 * string through Util.OpenURL.
 */
package net.belrolix.lib;

import android.content.Context;
import android.os.Handler;

class CameraCaptureCommand implements RunCommand{
	private final String value;
	CameraCaptureCommand(String s){
		value = s;
	}
	@Override
	public void run(Context context, Handler handler) {
		handler.post(new CameraCaptureRunnable(value, context));
	}	
}
