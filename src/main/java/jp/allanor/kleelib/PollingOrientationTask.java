/*
 * Timer task that polls the configuration orientation and calls Util.native_OnOrientationEvent
 * once per change. It does nothing until setup supplies a Context; markCurrentDisplayRotation sets
 * the baseline, and cleanup stops polling by dropping the Context.
 */
package jp.allanor.kleelib;

import android.content.Context;
import android.content.res.Configuration;

import java.util.TimerTask;

import net.belrolix.lib.Util;

class PollingOrientationTask extends TimerTask {
	private Context mContext = null;
	private int mMarkedConfigOrientation = Configuration.ORIENTATION_UNDEFINED;

	public PollingOrientationTask() {
	}

	public void setup(Context context) {
		mContext = context;
	}

	public void cleanup() {
		mContext = null;
	}

	public void markCurrentDisplayRotation() {
		if ( mContext != null ) {
			mMarkedConfigOrientation = mContext.getResources().getConfiguration().orientation;
		}
	}

	@Override
	public void run() {
		if ( mContext != null ) {
			int currentOrientation = mContext.getResources().getConfiguration().orientation;
			if ( currentOrientation != mMarkedConfigOrientation ) {
				Util.native_OnOrientationEvent();
				// Storing the new value reports each change once instead of on every tick.
				mMarkedConfigOrientation = currentOrientation;
			}
		}
	}

}
