/*
 * Checks how the billing calls the engine makes, QueryProducts, RequestPurchase and
 * RequestConsume, answer through native_OnFinished calls recorded in the Engine log. game() builds
 * FullscreenActivity and sets thisPackageName to a non-Taiwan package, so requests go through the
 * OpenIAB inventory. The listener test fills that inventory by hand to check the answer format.
 * The last test switches to the Taiwan package so the purchase opens the SDK's AppPurchase screen.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.milelix.activity.AppPurchase;
import com.milelix.iap.IapClass;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.allanor.kleelib.FullscreenActivity;
import jp.allanor.kleelib.KleeConstants;
import jp.co.norvaren.util.OpenIABUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Engine;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	/** The game screen, with its billing set up, for a store that is not Taiwan's. */
	private static FullscreenActivity game() {
		FullscreenActivity game = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		FullscreenActivity.thisPackageName = "jp.allanor.Klee";
		// Clearing after setup leaves only the calls a test makes in the log.
		Engine.clear();
		return game;
	}

	@Test
	public void unpaidStoreAnswersTheEngine() {
		game();
		// Each of the three requests gets exactly one answer, in call order: no products with
		// count 0, and code 6 for both purchase and consume.
		Util.cpp_InAppBilling_QueryProducts(1, 42, new String[] { "gem100" });
		Util.cpp_InAppBilling_RequestPurchase(1, 2, "gem100");
		Util.cpp_InAppBilling_RequestConsume("not a receipt");
		assertEquals(Arrays.asList("native_OnFinishedGetSkuDetails(42,null,0)", "native_OnFinishedInAppPurchase(6,null)",
				"native_OnFinishedConsume(6)"), Engine.calls());
	}

	@Test
	public void productsReceiptsAndConsume() throws Exception {
		game();
		Util.cpp_InAppBilling_QueryProducts(1, 42, new String[] { "gem100" });
		Purchase owned = new Purchase("{\"productId\":\"gem100\"}", "sig");
		// Filling the inventory directly gives the query listener one product and one owned
		// purchase to report.
		OpenIABUtil.getInventory().getSkuMap().put("gem100",
				new SkuDetails("{\"productId\":\"gem100\",\"title\":\"100克雷魔石 (Klee)\",\"description\":\"d\",\"price\":\"NT$30\"}"));
		OpenIABUtil.getInventory().addPurchase(owned);
		Engine.clear();
		// The answer for request 42 lists id, a title cut to 100克雷魔石 by processProductName,
		// description, price and the receipt of the owned purchase, giving a count of 5.
		new Util.MyQueryProductListener(42).onFinish(new IabResult(0, "ok"), OpenIABUtil.getInventory());
		// A successful purchase reports 0 with its receipt, while result -1005 reports 1 with no
		// receipt.
		new Util.MyPurchaseListener().onFinish(new IabResult(0, "ok"), owned);
		new Util.MyPurchaseListener().onFinish(new IabResult(-1005, "cancelled"), null);
		// A receipt is JSON and signature joined by buildReceipt; both the owned receipt and the
		// unowned one report 6 here.
		Util.cpp_InAppBilling_RequestConsume(KleeConstants.IAB.buildReceipt(owned.getOriginalJson(), "sig"));
		Util.cpp_InAppBilling_RequestConsume(KleeConstants.IAB.buildReceipt("{\"productId\":\"gem500\"}", "sig")); // not owned
		assertEquals(Arrays.asList(
				"native_OnFinishedGetSkuDetails(42,[gem100, 100克雷魔石, d, NT$30, {\"productId\":\"gem100\"}\nsig],5)",
				"native_OnFinishedInAppPurchase(0,{\"productId\":\"gem100\"}\nsig)", "native_OnFinishedInAppPurchase(1,null)",
				"native_OnFinishedConsume(6)", "native_OnFinishedConsume(6)"), Engine.calls());
	}

	@Test
	public void withoutBillingTheEngineHearsAtOnce() {
		game();
		// With the billing helper cleaned up, every request is answered at once with empty
		// results.
		OpenIABUtil.cleanup();
		Util.cpp_InAppBilling_QueryProducts(1, 7, new String[] { "gem100" });
		Util.cpp_InAppBilling_RequestPurchase(1, 2, "gem100");
		Util.cpp_InAppBilling_RequestConsume("{\"productId\":\"gem100\"}\nsig");
		assertEquals(Arrays.asList("native_OnFinishedGetSkuDetails(7,null,0)", "native_OnFinishedInAppPurchase(6,null)",
				"native_OnFinishedConsume(6)"), Engine.calls());
	}

	@Test
	public void taiwanPurchaseGoesThroughTheSdk() {
		Application app = RuntimeEnvironment.getApplication();
		FullscreenActivity game = game();
		// Under the Taiwan package the engine hears 1 with no receipt straight away, and the SDK's
		// AppPurchase screen is started instead.
		FullscreenActivity.thisPackageName = "jp.co.norvaren.kleeTaiwan";
		Funmilyframework.GetAppInfo(game, game);
		FParame._LoginData.put("sid", "1");
		Util.cpp_InAppBilling_RequestPurchase(1, 2, "gem100");
		assertEquals(Arrays.asList("native_OnFinishedInAppPurchase(1,null)"), Engine.calls());
		Intent purchase = shadowOf(app).getNextStartedActivity();
		assertEquals(AppPurchase.class.getName(), purchase.getComponent().getClassName());
		List<String> log = new ArrayList<>();
		// The recorder logs each listener call with its arguments, so the recharge outcome can be
		// compared as text.
		Funmilyframework.register_recharge_listener(Sdk.recorder(MilelixRechargeListener.class, log));
		// Running the purchase screen finishes it at once after storing the product mark and
		// reporting RECHARGE_FAIL.
		assertTrue(Robolectric.buildActivity(AppPurchase.class, purchase).setup().get().isFinishing());
		assertEquals("gem100", IapClass.product_mark);
		assertEquals("[onRecharge[" + IapClass.RECHARGE_FAIL + "]]", log.toString());
	}
}
