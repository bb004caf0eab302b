package jp.allanor.kleelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milelix.activity.StartActivity;
import com.milelix.main.Funmilyframework;
import com.mobileapptracker.MobileAppTracker;

import hk.com.milelix.klee.LoginActivity;

import it.partytrack.sdk.Track;

import java.io.File;
import java.nio.file.Files;

import jp.co.norvaren.util.OpenIABUtil;

import net.belrolix.lib.GLSurfaceViewEx;
import net.belrolix.lib.SurfaceViewUIFont;
import net.belrolix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Engine;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	/**
	 * Runs the work already posted to the main looper.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameScreenStartsAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resets billing, the render timer, the Track key, the tracker and the engine log, so the
		// checks see only this activity's setup.
		OpenIABUtil.cleanup();
		Util.endRenderRequestTimerTask();
		Track.appKey = null;
		MobileAppTracker.init(app, "advertiser", "key");
		Engine.clear();
		ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class).setup();
		FullscreenActivity a = c.get();

		assertTrue(Engine.calls().get(0).startsWith("LoadApp("));
		String readme = new String(Files.readAllBytes(new File(a.getFilesDir(), "orgrsrc/readme.txt").toPath()), "UTF-8");
		assertTrue(readme.startsWith("Engine resources are copied"));
		// The content's first child holds three layers in order: the GL surface, the font surface,
		// then a LinearLayout.
		ViewGroup layers = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layers.getChildAt(0) instanceof GLSurfaceViewEx);
		assertTrue(layers.getChildAt(1) instanceof SurfaceViewUIFont);
		assertTrue(layers.getChildAt(2) instanceof LinearLayout);
		assertEquals("YOUR_PARTYTRACK_APP_KEY", Track.appKey);
		assertTrue(OpenIABUtil.isAvailable());
		// While the screen runs, exactly one receiver answers the GCM_CALLBACK action; after stop
		// there are none.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("jp.co.norvaren.kleeTaiwan.GCM_CALLBACK")).size());
		assertTrue(Engine.calls().contains("Resume()"));
		assertSame(a, MobileAppTracker.getInstance().referralSource);
		assertEquals(1, MobileAppTracker.getInstance().sessionCount);
		assertFalse(Util.startRenderRequestTimerTask(null)); // already running

		c.pause();
		assertTrue(Engine.calls().contains("Pause()"));
		c.stop();
		// The stop already ended the render timer, so ending it again returns false.
		assertFalse(Util.endRenderRequestTimerTask());
		// Done() arrives later than stop returns, so the test waits for it.
		Host.until(() -> Engine.calls().contains("Done()"));
		assertFalse(OpenIABUtil.isAvailable());
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("jp.co.norvaren.kleeTaiwan.GCM_CALLBACK")).size());
		assertFalse(FullscreenActivity.IsNativeLoaded());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backLogoutAndStartDialog() throws Exception {
		FullscreenActivity back = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		back.onBackPressed();
		assertTrue(back.isFinishing());

		Host.server();
		FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		// With this id set, logout starts LoginActivity and finishes the game screen. The login
		// screen built from that intent still opens StartActivity next.
		LoginActivity.open_id = "0123456789abcdef0123456789abcdef";
		Funmilyframework.onLogOut(a);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(a.isFinishing());
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals(StartActivity.class.getName(), Host.next().getComponent().getClassName());

		a.startDialog();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title is the package name, then version name and version code; the message is the
		// store code.
		assertEquals("jp.co.norvaren.kleeTaiwan:1.0(1)", dialog.getTitle().toString());
		assertEquals("storeCode:7", dialog.getMessage().toString());
	}

	/**
	 * The scale is 200, so a level of 10 is 5%, 20 is 10%, 100 is 50% and 200 is full.
	 */
	static void battery(int level) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
		i.putExtra(BatteryManager.EXTRA_LEVEL, level);
		i.putExtra(BatteryManager.EXTRA_SCALE, 200);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
		idle();
	}

	@Test
	public void lowBatteryWarnsOnceAndQuitEndsTheApp() {
		FullscreenActivity.mFSA = null;
		// With no screen recorded in mFSA, endApp returns false.
		assertFalse(FullscreenActivity.endApp());
		FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		battery(200); // clears a warning an earlier test may have left
		int shown = ShadowDialog.getShownDialogs().size();
		// At 5% the warning shows. At 4% it shows no second dialog, so the dialog count rises by
		// one only, and at 50% it is dismissed.
		battery(10);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The battery is at or below 10%. Please charge the device soon.", shadowOf(warning).getMessage().toString());
		battery(8);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		battery(100);
		assertFalse(warning.isShowing());

		// At exactly 10% a new warning shows, and its negative button moves the task to the back.
		battery(20);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(warning, again);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test
	public void engineSetsOrientationAndHearsRotation() throws Exception {
		// Without a main activity these orientation calls are dropped. The handler is set so the
		// calls have somewhere to post.
		Util.mainActivity = null; // before the game screen: dropped
		Util.mainHandler = new Handler(Looper.getMainLooper());
		Util.SetOrientation(0);
		Util.SetOrientationRotate(true);
		idle();
		ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class).setup();
		FullscreenActivity a = c.get();
		// 0 asks for sensor landscape, 1 for sensor portrait, and rotation on asks for the full
		// sensor.
		Util.SetOrientation(0);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		Util.SetOrientation(1);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());

		assertEquals(Configuration.ORIENTATION_PORTRAIT, a.getResources().getConfiguration().orientation);
		Util.SetOrientationRotate(true);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
		Engine.clear();
		// Switching to landscape must reach the engine as native_OnOrientationEvent().
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		Host.until(() -> Engine.calls().contains("native_OnOrientationEvent()"));

		// Turning rotation off here leaves the screen at sensor landscape.
		Util.SetOrientationRotate(false);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
	}
}
