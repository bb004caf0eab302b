package com.milelix.iap;

import android.app.Activity;

import com.milelix.main.Funmilyframework;

import jp.co.norvaren.util.OpenIABUtil;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The SDK's purchase of one product through the app's billing (OpenIABUtil).
 */
public class IapClass {
	public static final int RECHARGE_FAIL = 0;
	public static final int RECHARGE_OK = 1;
	/** Request code of the SDK's purchase flow. */
	public static final int REQUEST_CODE = 10001;

	/** The product the next purchase buys. */
	public static String product_mark;

	/**
	 * Buys product_mark and reports the outcome with Funmilyframework.onRecharge, then runs after
	 * (may be null).
	 */
	public static void Buy(Activity activity, final Runnable after) {
		boolean started = OpenIABUtil.requestPurchase(activity, product_mark, REQUEST_CODE, new OpenIABUtil.PurchaseListener() {
			@Override
			protected void onFinish(IabResult result, Purchase purchase) {
				Report(result.isSuccess() ? RECHARGE_OK : RECHARGE_FAIL, after);
			}
		});
		if (!started) {
			Report(RECHARGE_FAIL, after);
		}
	}

	private static void Report(int action, Runnable after) {
		Funmilyframework.onRecharge(action);
		if (after != null) {
			after.run();
		}
	}
}
