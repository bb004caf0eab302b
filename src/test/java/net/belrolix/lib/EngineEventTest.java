/*
 * Checks that Browser::Open and Camera::Capture events wait until RendererEx.onDrawFrame runs. A
 * frame calls Render on the engine and then posts the queued actions to the main looper, where
 * they start activities. A second frame finds nothing left to run.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class EngineEventTest {

	@Test
	public void browserAndCameraRunOnDrawFrame() {
		Application app = RuntimeEnvironment.getApplication();
		Handler main = new Handler(Looper.getMainLooper());
		Util.RunEvent(main, app); // nothing left over from elsewhere
		// Idling runs anything that RunEvent posted, and clearing the recorded starts then leaves
		// only this test's activities to inspect.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearNextStartedActivities();
		// The renderer of this surface is the one whose frames drain the event queue.
		RendererEx renderer = Util.CreateSurface(app, main, 320, 480, "/res/", "/res/orgrsrc/", "/lib/", 2).mRenderer;

		Util.ReceivedEvent("Browser::Open", "https://example.com/news");
		// An event with no :: command is dropped, so only two activities start.
		Util.ReceivedEvent("Browser", "https://example.com/dropped");
		Util.ReceivedEvent("Camera::Capture", "content://media/1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity()); // queued until a frame is drawn
		Engine.clear();
		renderer.onDrawFrame(null);
		// The frame itself makes one engine call, and the queued actions do not run until the
		// looper idles.
		assertEquals(Arrays.asList("Render()"), Engine.calls());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("content://media/1", shadowOf(app).getNextStartedActivity().getDataString()); // last started first
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news", browser.getDataString());
		// The browser intent is recorded on the application rather than an activity, so it must
		// carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// A second frame has an empty queue and starts nothing.
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
