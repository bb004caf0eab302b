package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

import jp.allanor.kleelib.FullscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class WebViewJniTest {
	private FullscreenActivity fsa;

	@Before
	public void setUp() {
		fsa = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		Engine.clear();
	}

	/** Calls that wait for the main thread run on an engine thread while this one runs the main looper. */
	private static <T> T engine(Callable<T> call) throws Exception {
		// The lambda hands back its result through this one-slot array; if the call throws, the
		// thread dies and engine returns null instead of failing here.
		Object[] result = new Object[1];
		Thread t = new Thread(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		// Rather than a join, the main looper keeps running while the thread lives, which a call
		// waiting on the main thread needs; Host.until fails after 10 s.
		Host.until(() -> !t.isAlive());
		@SuppressWarnings("unchecked")
		T r = (T) result[0];
		return r;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void engineWebView() throws Exception {
		WebView_JNI wv = engine(() -> WebView_JNI.create(42));
		assertTrue(wv.getParent() instanceof LinearLayout);
		WebView_JNI.loadURL(wv, "https://example.com/a");
		WebView_JNI.setPosition(wv, 5, 6);
		WebView_JNI.setSize(wv, 99.9f, 50);
		WebView_JNI.setOpacity(wv, false);
		WebView_JNI.setIndicator(wv, true);
		idle();
		assertEquals("https://example.com/a", shadowOf(wv).getLastLoadedUrl());
		assertEquals(6f, wv.getTranslationY(), 0);
		// A size of 99.9f becomes a width of 99, so the fraction is dropped rather than rounded.
		assertEquals(99, wv.getLayoutParams().width);
		assertEquals(Color.TRANSPARENT, shadowOf(wv).getBackgroundColor());

		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, "https://example.com/a", null);
		assertTrue(wv.mProgressDialog.isShowing());
		client.onPageFinished(wv, "https://example.com/a");
		assertFalse(wv.mProgressDialog.isShowing());
		// Both callbacks reach the engine with the pointer 42 given to create, onStart first.
		assertEquals("onStart(42," + wv + ",https://example.com/a,null)", Engine.calls().get(0));
		assertEquals("onFinish(42," + wv + ",https://example.com/a)", Engine.calls().get(1));

		WebView_JNI.setVisibility(wv, false);
		assertFalse(engine(() -> WebView_JNI.getVisibility(wv)));
		WebView_JNI.setVisibility(wv, true);
		assertTrue(engine(() -> WebView_JNI.getVisibility(wv)));
		WebView_JNI.openURL(wv, "https://example.com/out");
		idle();
		assertEquals("https://example.com/out", shadowOf(fsa).getNextStartedActivity().getDataString());

		client.onPageStarted(wv, "https://example.com/c", null); // removed while loading
		engine(() -> { WebView_JNI.remove(wv); return null; });
		assertFalse(wv.mProgressDialog.isShowing());
		assertNull(wv.getParent());
		// Remove zeroes the native pointer; after that the client's callbacks are expected to
		// record nothing.
		assertEquals(0L, (long) wv.mPtrNative);
		assertTrue(shadowOf(wv).wasDestroyCalled());
		Engine.clear();
		client.onPageStarted(wv, "about:blank", null); // no native side any more
		client.onPageFinished(wv, "about:blank");
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void indicatorOnlyWhenEnabled() throws Exception {
		WebView_JNI wv = engine(() -> { Thread.currentThread().interrupt(); return WebView_JNI.create(7); }); // interrupted: still waits
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, "https://example.com/", null);
		// The indicator was never enabled, so that page start made no dialog.
		assertNull(wv.mProgressDialog);
		WebView_JNI.setIndicator(wv, true);
		client.onPageStarted(wv, "https://example.com/", null);
		WebView_JNI.setIndicator(wv, false);
		// Switching the indicator off after a start with it on leaves the next page without a
		// showing dialog.
		client.onPageStarted(wv, "https://example.com/b", null); // a new page, indicator now off
		assertFalse(wv.mProgressDialog.isShowing());
		client.onReceivedError(wv, -2, "host lookup", "https://example.com/b");
		// Index 3: the three page starts were recorded first, so the error is the fourth entry.
		assertEquals("onError(7," + wv + ",-2,host lookup,https://example.com/b)", Engine.calls().get(3));
		engine(() -> { WebView_JNI.remove(wv); return null; });
	}
}
