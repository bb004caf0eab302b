/*
 * Checks the plain helpers in KleeConstants. They cover the receipt format that joins purchase
 * JSON and signature, the store code chosen from the package name, per-package trimming of product
 * names, push-key mapping and the battery thresholds. The app helper wraps the test application
 * and changes only getPackageName, so one process can pose as each package.
 */
package jp.allanor.kleelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import jp.allanor.kleelib.KleeConstants.Battery;
import jp.allanor.kleelib.KleeConstants.IAB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KleeConstantsTest {

	static Context app(final String packageName) {
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}

	@Test
	public void receiptsSplitIntoJsonAndSignature() {
		// Both buffers start as old so the test can see whether a failed parse leaves earlier
		// values in place.
		StringBuffer json = new StringBuffer("old");
		StringBuffer sig = new StringBuffer("old");
		assertTrue(IAB.parseReceipt(IAB.buildReceipt("{\"a\":1}", "sig"), json, sig));
		assertEquals("{\"a\":1}", json.toString());
		assertEquals("sig", sig.toString());

		// JSON with no separator fails and keeps the last parsed values. A trailing newline with
		// an empty signature fails too.
		assertFalse(IAB.parseReceipt("{\"b\":2}", json, sig));
		assertEquals("{\"a\":1}", json.toString());
		assertEquals("sig", sig.toString());
		assertFalse(IAB.parseReceipt("{\"b\":2}\n", json, sig));
		// With a null signature buffer, bare JSON is accepted and only the JSON buffer is
		// overwritten.
		assertTrue(IAB.parseReceipt("{\"b\":2}", json, null));
		assertEquals("{\"b\":2}", json.toString());
	}

	@Test
	public void storeCodesNamesAndProductNames() {
		assertEquals(IAB.STORECODE_GOOGLE_PLAY_TAIWAN, IAB.getStoreCode(RuntimeEnvironment.getApplication()));
		// A package that matches no store gives STORECODE_UNKNOWN.
		assertEquals(IAB.STORECODE_UNKNOWN, IAB.getStoreCode(app("com.example.other")));
		assertEquals(OpenIabHelper.NAME_GOOGLE, IAB.getOpenIABStoreName(IAB.STORECODE_GOOGLE_PLAY_TAIWAN));
		// An empty OpenIAB name and a null one are different answers: APPLE_APPSTORE gets the
		// empty string and SBM_MOBIROO gets null.
		assertEquals("", IAB.getOpenIABStoreName(IAB.STORECODE_APPLE_APPSTORE));
		assertNull(IAB.getOpenIABStoreName(IAB.STORECODE_SBM_MOBIROO));

		// The name is cut just after the first match of that package's word, so 100クレ pack クレ
		// becomes 100クレ. A Japanese name under the Taiwan package has no match and comes back
		// whole.
		assertEquals("100クレ", IAB.processProductName(app("jp.allanor.Klee"), "100クレ pack クレ"));
		assertEquals("100크레", IAB.processProductName(app("jp.allanor.klee.korea"), "100크레 pack"));
		assertEquals("100克雷魔石", IAB.processProductName(app("jp.co.norvaren.kleeTaiwan"), "100克雷魔石 pack"));
		assertEquals("100クレ pack", IAB.processProductName(app("jp.co.norvaren.kleeTaiwan"), "100クレ pack"));
	}

	@Test
	public void pushKeysAndBatteryThresholds() {
		// KEY_NOTIFICATION_MESSAGE maps to message, while a key without a mapping, such as
		// KEY_TICKER, passes through unchanged.
		assertEquals("message", KleeConstants.GCM.toAppKey(KleeConstants.GCM.KEY_NOTIFICATION_MESSAGE));
		assertEquals(KleeConstants.GCM.KEY_TICKER, KleeConstants.GCM.toAppKey(KleeConstants.GCM.KEY_TICKER));

		// Warning begins at 10% or below and is cancelled only above 15%, so for levels 11% to 15%
		// neither check holds.
		assertTrue(Battery.isWarn(10 / 100f));
		assertFalse(Battery.isWarn(11 / 100f));
		assertFalse(Battery.isCancelWarn(15 / 100f));
		assertTrue(Battery.isCancelWarn(16 / 100f));
	}
}
