/*
 * Shows a splash layout and, after timeoutMilliseconds, starts the next activity and finishes
 * itself: LoginActivity for the Taiwan Google Play store code, FullscreenActivity otherwise. The
 * delayed start is posted in onResume and removed in onPause, so leaving early cancels it and
 * returning posts it again.
 */
package jp.allanor.kleelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import hk.com.milelix.klee.LoginActivity;

import net.belrolix.lib.Util;

public class SplashImageActivity extends Activity {
	/**
	 * Set in onCreate and read by nextActivityClass. Being static, these values stay set after
	 * this activity finishes.
	 */
	public static Context mApplicationContext;
	public static int mStoreCode;

	Handler myHandler;
	Runnable nextActivityTrigger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentViewResourceID());

		mApplicationContext = getApplicationContext();
		mStoreCode = KleeConstants.IAB.getStoreCode(mApplicationContext);

		myHandler = new Handler();
		nextActivityTrigger = new Runnable(){

			public void run(){
				Intent i = new Intent(getContext(), nextActivityClass());

				startActivity(i);
				Util.Log.i("SplashImage", "splash end");
				SplashImageActivity.this.finish();
			}

		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestNextActivity();
	}

	protected void onPause() {
		cancelNextActivity();
		super.onPause();
	}

	protected int contentViewResourceID() {
		return R.layout.activity_splash_image;
	}

	protected int timeoutMilliseconds() {
		// A zero delay still runs the trigger later from the main thread's message queue, not
		// inside onResume.
		return 0;
	}

	protected Context getContext() {
		return this;
	}

	protected Class<?> nextActivityClass() {
		return (mStoreCode == KleeConstants.IAB.STORECODE_GOOGLE_PLAY_TAIWAN)?LoginActivity.class:FullscreenActivity.class;
	}

	protected void requestNextActivity() {
		myHandler.postDelayed(nextActivityTrigger, timeoutMilliseconds());
	}

	protected void cancelNextActivity() {
		Util.Log.i("splash", "cancelNext");
		myHandler.removeCallbacks(nextActivityTrigger);
	}

}
