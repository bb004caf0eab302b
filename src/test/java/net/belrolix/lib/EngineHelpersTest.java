/*
 * Covers the helpers that the engine reaches through Util, plus small support classes. Each test
 * runs against a FullscreenActivity that setUp builds fresh, with the Engine log cleared. The
 * helpers include app info, UUIDs, the clipboard, raw-resource paths, gallery and camera intents,
 * math and timing helpers, and logging. Further tests cover touch forwarding gated on surface
 * creation, the free-space check and its dialog, typed preferences, network state and the camera
 * controller.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import jp.allanor.kleelib.FullscreenActivity;
import jp.allanor.kleelib.R;
import jp.co.norvaren.debug.DLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
	private FullscreenActivity fsa;

	@Before
	public void setUp() {
		fsa = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		Engine.clear();
	}

	@Test
	public void engineHelpers() {
		// Global params come back as a flat array of one key followed by its value.
		assertArrayEquals(new String[] {"storeCode", "7"}, Util.getGlobalParam());
		assertEquals("1.0", Util.getVersionName());
		String uuid = Util.GetUUIDString();
		// Each call gives a new lowercase UUID in the 8-4-4-4-12 form.
		assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}") && !uuid.equals(Util.GetUUIDString()));
		Util.setTextToClipboard("code 123");
		assertEquals("code 123", ((ClipboardManager) fsa.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The file name loses its extension and becomes a raw-resource URI under the package name.
		assertEquals("android.resource://jp.co.norvaren.kleeTaiwan/raw/trusted", Util.GetToRAWPath(fsa, "trusted.bks").toString());
		assertTrue(new File(fsa.getFilesDir(), "orgrsrc/readme.txt").length() > 0); // CopyResource at start

		ShadowActivity activity = shadowOf(fsa);
		Util.OpenGallery(fsa, 11);
		ShadowActivity.IntentForResult gallery = activity.getNextStartedActivityForResult();
		assertEquals(11, gallery.requestCode);
		assertEquals("image/*", ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri photo = Util.OpenCamera(fsa, 12);
		ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The Uri returned to the caller is the same one handed to the camera as EXTRA_OUTPUT, so
		// the caller knows where the photo is written.
		assertEquals(photo, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Quaternion q = new Quaternion();
		// The axis (0,0,3) is not of unit length, yet the expected matrix is a pure rotation, so
		// axisRotate normalises the axis first.
		q.axisRotate((float) (Math.PI / 2), 0, 0, 3); // a quarter turn about z takes x to y
		float[] m = q.getMatrix().m;
		// Read column by column, the first column (0,1,0,0) is the image of x and the second
		// (-1,0,0,0) is the image of y.
		assertArrayEquals(new float[] {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, m, 1e-6f);
		// The cross product of x and y is z, so its z component is 1.
		assertEquals(1f, Vector3D.Cross(new Vector3D(1, 0, 0), new Vector3D(0, 1, 0)).z, 0);
		MyTimer.AverageInfo average = new MyTimer.AverageInfo(2);
		average.put(10);
		average.put(20);
		average.put(40); // the oldest sample is dropped
		// AverageInfo(2) keeps two samples: after 10, 20 and 40 it holds 20 and 40, which average
		// to 30.
		assertEquals(30.0, average.getAverage(), 1e-9);
		new DLog().w("dlog", "careful");
		// DLog.w writes at WARN level under the tag it is given.
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("dlog").get(0).type);
	}

	@Test
	public void touchesReachEngineOnceInitialized() {
		// With the once-initialised flag cleared, touches made before the surface exists never
		// reach the engine.
		fsa.clrOnceinitialized();
		ViewGroup layers = (ViewGroup) ((ViewGroup) fsa.findViewById(android.R.id.content)).getChildAt(0);
		// The GL view is the first child of the layout placed under the content view.
		GLSurfaceViewEx gl = (GLSurfaceViewEx) layers.getChildAt(0);
		gl.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
		assertTrue(Engine.calls().isEmpty());
		// Creating the surface sets the flag that lets touches through.
		gl.mRenderer.onSurfaceCreated(null, null);
		assertTrue(FullscreenActivity.IsOnceinitialized());
		Engine.clear();
		gl.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// The action's index bits carry 1, so only the second pointer is reported, at (30,40).
		gl.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		// A move event reports every pointer it carries, in order.
		gl.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		// POINTER_UP with index 0 lifts the first pointer at (11,21), and the ACTION_UP that
		// follows reports the one left.
		gl.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 11, 21, 31, 41));
		gl.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 31, 41, 0));
		assertEquals(Arrays.asList("TouchDown(10,20)", "TouchDown(30,40)", "TouchMove(11,21)", "TouchMove(31,41)",
				"TouchUp(11,21)", "TouchUp(31,41)"), Engine.calls());
		// The flag is cleared again so a later test does not start with touches enabled.
		fsa.clrOnceinitialized();
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 at the given points. The trailing arguments are
	 * meta and button state, x and y precision of 1, device, edge flags, source and flags.
	 */
	private static MotionEvent touch(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void storageCheck() {
		int[] ran = {0};
		File data = Environment.getDataDirectory();
		// The arguments are total, free and available blocks: 25599 × 4096 = 104,853,504 bytes,
		// which is below 100 × 1024 × 1024 = 104,857,600.
		ShadowStatFs.registerStats(data, 100000, 25599, 25599); // 4096-byte blocks: just under 100 MB
		// Below the limit the callback does not run yet and an alert with storage_message is shown
		// instead.
		Util.InternalStorageCheck(100, fsa, () -> ran[0]++);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(fsa.getString(R.string.storage_message), shadowOf(dialog).getMessage().toString());
		assertEquals(0, ran[0]);
		dialog.onBackPressed(); // only the button goes on
		assertTrue(dialog.isShowing());
		// The positive button runs the callback once the main looper idles.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ran[0]);
		// 25600 × 4096 is exactly 104,857,600 bytes, so the callback runs at once and no new
		// dialog appears.
		ShadowStatFs.registerStats(data, 100000, 25600, 25600); // exactly 100 MB is enough
		Util.InternalStorageCheck(100, fsa, () -> ran[0]++);
		assertEquals(2, ran[0]);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void preferencesNetworkAndCamera() {
		// With no preferences object, set does nothing until InitDefaultPrefs creates one.
		Util.mSharedPrefs = null;
		SharedPreferencesUtil.set("n", 5); // no preferences yet: ignored
		Util.InitDefaultPrefs(fsa);
		assertEquals(0, SharedPreferencesUtil.getInt("n"));
		SharedPreferencesUtil.set("n", 5);
		SharedPreferencesUtil.set("d", 1.5);
		SharedPreferencesUtil.set("b", true);
		assertEquals(5, SharedPreferencesUtil.getInt("n"));
		assertEquals(1.5, SharedPreferencesUtil.getDouble("d"), 0);
		// A stored double reads back through getString as its text, 1.5.
		assertEquals("1.5", SharedPreferencesUtil.getString("d"));
		assertTrue(SharedPreferencesUtil.getBoolean("b"));
		// Missing keys read as 0, 0.0, the empty string and false.
		assertEquals(0, SharedPreferencesUtil.getInt("x") + SharedPreferencesUtil.getDouble("x"), 0);
		assertEquals("", SharedPreferencesUtil.getString("x"));
		assertFalse(SharedPreferencesUtil.getBoolean("x"));

		// Before any change, the default connectivity shadow reports a network, so the check
		// passes.
		NetworkUtil.Initialize(fsa.getApplicationContext());
		NetworkUtil.AutoCheckNetwork();
		assertTrue(NetworkUtil.IsNetworkAvailable());
		shadowOf((ConnectivityManager) fsa.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// After a disconnected network is swapped in, the connectivity broadcast makes NetworkUtil
		// update its flag once the looper idles.
		fsa.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NetworkUtil.IsNetworkAvailable());
		NetworkUtil.Release();

		CameraController cc = CameraController.GetCameraController();
		// setup opens the camera and starts its preview.
		assertTrue(cc.setup());
		Camera cam = cc.mCamera;
		assertTrue(shadowOf(cam).isPreviewing());
		assertEquals(480, cam.getParameters().getPreviewSize().height); // of 240 and 480, nearest 700
		shadowOf(cam).invokePreviewCallback(new byte[] {7});
		// Each preview callback frame is kept in mFrame.
		assertArrayEquals(new byte[] {7}, cc.mFrame);
		cc.start();
		cc.stop();
		cc.restart(); // resumes the preview that was started
		assertTrue(shadowOf(cam).isPreviewing());
		cc.release();
		assertTrue(shadowOf(cam).isReleased());
		// Once the camera is released, start returns false.
		assertFalse(cc.start());
	}
}
