/*
 * Shows the page WebLayout.Page builds as the whole screen. Results such as the upload picker's
 * come back here and go to the framework.
 */
package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milelix.main.Funmilyframework;

/**
 * Shows StartUrl, one of the Milelix server's pages, full screen.
 */
public class WebActivity extends Activity {
	/**
	 * Static and read once in onCreate, so set it before starting the activity.
	 */
	public static String StartUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WebLayout.Page(this, StartUrl));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Funmilyframework.SdkActivityResult(requestCode, resultCode, data);
	}
}
