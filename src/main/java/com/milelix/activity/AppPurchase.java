package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milelix.iap.IapClass;

/**
 * The purchase screen: buys IapClass.product_mark and closes once the outcome is reported.
 */
public class AppPurchase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IapClass.Buy(this, new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IapLayout.onActivityResult(requestCode, resultCode, data);
	}
}
