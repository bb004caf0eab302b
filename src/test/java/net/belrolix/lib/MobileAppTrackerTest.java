/*
 * Checks that cpp_InitMobileAppTracker creates the tracker only when Util.mainContext reports the
 * package jp.allanor.Klee. It marks the user as existing, sets the game activity as the referral
 * source and fetches the advertising id in the background. A second call with false keeps the same
 * instance and a session count of 1.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import com.mobileapptracker.MobileAppTracker;

import java.lang.reflect.Field;

import jp.allanor.kleelib.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class MobileAppTrackerTest {

	@Test
	public void startsOnceForGooglePlayOnly() throws Exception {
		FullscreenActivity game = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		Field tracker = MobileAppTracker.class.getDeclaredField("instance");
		tracker.setAccessible(true);
		// Clearing the static instance by reflection stops a tracker left by an earlier test from
		// satisfying the checks.
		tracker.set(null, null);
		Util.cpp_InitMobileAppTracker(true);
		// Under the test application's own package no tracker is created.
		assertNull(MobileAppTracker.getInstance());

		Context app = game.getApplicationContext();
		Util.mainContext = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "jp.allanor.Klee";
			}
		};
		Util.cpp_InitMobileAppTracker(true);
		MobileAppTracker mat = MobileAppTracker.getInstance();
		// Passing true marks an existing user, and the referral source is the game activity.
		assertTrue(mat.existingUser);
		assertSame(game, mat.referralSource);
		// The advertising id arrives asynchronously, so the test waits for it.
		Host.until(() -> mat.googleAdvertisingId != null);
		Util.cpp_InitMobileAppTracker(false);
		assertSame(mat, MobileAppTracker.getInstance());
		// The false call neither replaces the instance nor adds a session.
		assertEquals(1, mat.sessionCount);
		// mainContext is static, so the real context is put back for later tests.
		Util.mainContext = app;
	}
}
