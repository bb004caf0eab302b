/*
 * Drives the push flow under Robolectric, starting with registration and unregistration through
 * GCMUtil. A RECEIVE broadcast then becomes a started-service intent, which the test hands to
 * GCMIntentService itself. That work posts a notification and one onReceive_FG call in the Engine
 * log. The last part checks that a message without text posts nothing, and that after
 * clrNativeLoaded a message still notifies but adds no engine call.
 */
package jp.allanor.kleelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.belrolix.lib.GCMUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Engine;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {

	@Test
	public void registerThenReceivePush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The activity is built first so that the calls its setup makes reach the Engine log
		// before clear discards them.
		FullscreenActivity game = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		Engine.clear();
		GCMUtil.registrationRequest();
		String id = "jp.co.norvaren.kleeTaiwan:YOUR_TAIWAN_GCM_SENDER_ID";
		// Registration completes asynchronously, so the test waits until the log holds
		// onRegistered with this exact id before reading it back.
		Host.until(() -> Engine.calls().contains("onRegistered(" + id + ")"));
		assertEquals(id, GCMUtil.getRegistrationId());
		GCMUtil.unregistrationRequest();
		Host.until(() -> GCMUtil.getRegistrationId().isEmpty());
		Engine.clear();

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra(KleeConstants.GCM.KEY_NOTIFICATION_MESSAGE, "Hello").putExtra(KleeConstants.GCM.KEY_MESSAGE_ID, "m1"));
		// Idling the main looper delivers the broadcast, but Robolectric only records the service
		// start, so the test runs onHandleIntent by hand.
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), work.getComponent().getClassName());
		GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
		service.onHandleIntent(work);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 0, and it must open SplashImageActivity when
		// tapped.
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals(R.drawable.icon72, shown.icon);
		assertEquals("Hello", shown.tickerText);
		assertEquals(SplashImageActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Exactly one engine call is expected, and its payload maps KEY_NOTIFICATION_MESSAGE to
		// the app key message along with the message id.
		assertEquals(1, Engine.calls().size());
		String fg = Engine.calls().get(0);
		assertTrue(fg, fg.startsWith("onReceive_FG([") && fg.contains("message, Hello") && fg.contains("message_id, m1"));

		nm.cancelAll();
		// An intent with a title but no message text must post no notification.
		service.onHandleIntent(new Intent().putExtra(KleeConstants.GCM.KEY_NOTIFICATION_TITLE, "no text"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
		// With the native side marked unloaded, the same work still notifies, yet the log stays at
		// one call because nothing new reaches the engine.
		game.clrNativeLoaded();
		service.onHandleIntent(work);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, Engine.calls().size());
		GCMUtil.cleanup();
	}
}
