/*
 * Checks both splash screens. The launcher splash shows its background colour, starts
 * LoginActivity on the first idle and finishes itself. SplashImageActivity_KakaoGame shows its own
 * colour and starts LoginActivity only after three seconds of resumed time, and pausing resets
 * that delay.
 */
package jp.allanor.kleelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import hk.com.milelix.klee.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashImageActivityTest {

	/**
	 * Reads the colour of the content view's first child; a background that is not a ColorDrawable
	 * would throw ClassCastException.
	 */
	static int background(Activity a) {
		return ((ColorDrawable) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
	}

	/**
	 * Advances the main looper's clock by ms, running every posted task that falls due in that
	 * span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void launcherSplashStartsLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the package's launch intent so the activity starts as it would from the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashImageActivity splash = Robolectric.buildActivity(SplashImageActivity.class, launch).setup().get();
		assertEquals(0xff1e3a5f, background(splash));
		// idle(0) runs only work posted with no delay, which is enough for the launcher splash.
		idle(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void kakaoSplashWaitsThreeSecondsAndPauseRestartsTheDelay() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SplashImageActivity_KakaoGame> c = Robolectric.buildActivity(SplashImageActivity_KakaoGame.class).setup();
		assertEquals(0xffffe812, background(c.get()));
		idle(2000);
		// Pausing two seconds in stops the pending start; five more seconds pass and nothing is
		// started.
		c.pause();
		idle(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
		c.resume();
		// After resume the full 3000 ms counts again: at 2999 ms nothing has started, and the last
		// millisecond starts the login screen.
		idle(2999);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(1);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
