package com.milelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.milelix.iap.IapClass;
import com.milelix.main.Funmilyframework;

import jp.co.norvaren.util.OpenIABUtil;

/**
 * The purchase dialog: buys IapClass.product_mark, or reports a failed recharge when cancelled.
 */
public class IapLayout {

	public void ShowDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(IapClass.product_mark)
				.setCancelable(false)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						IapClass.Buy(activity, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Funmilyframework.onRecharge(IapClass.RECHARGE_FAIL);
					}
				})
				.show();
	}

	/**
	 * Hands a result of the SDK's purchase flow to the billing; true when it was one.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == IapClass.REQUEST_CODE && OpenIABUtil.handleActivityResult(requestCode, resultCode, data);
	}
}
