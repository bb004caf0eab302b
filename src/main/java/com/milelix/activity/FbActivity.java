/*
 * Lets other code start a Facebook game request through an intent and get the answer on the static
 * listener. The activity shows no view.
 */
package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milelix.facebook.FacebookCore;
import com.milelix.listener.FacebookGameRequestListener;

/**
 * Sends a Facebook game request (extra "action" 3) with the title, message and webUrl extras,
 * then closes.
 */
public class FbActivity extends Activity {
	/**
	 * Passed to inviteGame as it stands, so set it before starting the activity; it stays null
	 * until some code assigns it.
	 */
	public static FacebookGameRequestListener fbgamerequestlistener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "action" extra reads as 0, so any other value skips the request and the
		// activity simply closes.
		if (intent.getIntExtra("action", 0) == 3) {
			FacebookCore.getInstance().init(getApplicationContext());
			FacebookCore.getInstance().inviteGame(this, intent.getStringExtra("message"), intent.getStringExtra("webUrl"),
					intent.getStringExtra("title"), null, null, fbgamerequestlistener);
		}
		// Runs on both paths, in the same onCreate call that sent the request.
		finish();
	}
}
