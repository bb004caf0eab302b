/*
 * Exercises the background-music commands that arrive as SoundPlayer:: events through
 * Util.ReceivedEvent. The test reads Util's static MediaPlayers map by reflection to reach each
 * MediaPlayerEx and its shadow state. setUp releases every player so each test starts with an
 * empty map, and it gives every source a 60000 ms length with no preparation delay. The tests
 * cover play deferred until prepared, volume, stop and release, app pause and resume, and commands
 * that are ignored.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class BgmTest {
	private String a, b;

	@Before
	public void setUp() throws Exception {
		// Without a media info provider the shadow would not know the source, so every data source
		// gets a 60000 ms length and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The map is static, so players left by an earlier test are released here first.
		snd("AllReleaseBGM", "");
		a = file("a.ogg");
		b = file("b.ogg");
	}

	/**
	 * Creates an empty file and returns its path, which is also the key in the players map.
	 */
	private static String file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.createNewFile();
		return f.getPath();
	}

	private static void snd(String method, String value) {
		Util.ReceivedEvent("SoundPlayer::" + method, value);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, MediaPlayerEx> players() throws Exception {
		// MediaPlayers is a private static field, so it is read with a null receiver.
		Field f = Util.class.getDeclaredField("MediaPlayers");
		f.setAccessible(true);
		return (Map<String, MediaPlayerEx>) f.get(null);
	}

	private static State state(MediaPlayerEx mp) {
		return shadowOf(mp).getState();
	}

	@Test
	public void playBgm() throws Exception {
		snd("RegisterBGM", a);
		// Play arrives before preparation finishes, so looping playback starts only once the
		// player is prepared; the test therefore waits for it.
		snd("PlayBGM", a); // before it is prepared: deferred
		MediaPlayerEx mp = players().get(a);
		Host.until(() -> mp.isPlaying() && mp.isLooping());
		// VolumeBGM takes query-style text: bgm names the path and vol sets the level, checked
		// here on the left channel.
		snd("VolumeBGM", "bgm=" + a + "&vol=0.25");
		assertEquals(0.25f, shadowOf(mp).getLeftVolume(), 0);
		snd("StopBGM", a);
		// Stopping releases the player, leaving it in END rather than STOPPED.
		assertEquals(State.END, state(mp));
		// The path stays registered after a stop, so PlayBGM builds a fresh player for the same
		// key.
		snd("PlayBGM", a); // registered again from the same path
		MediaPlayerEx again = players().get(a);
		Host.until(() -> again.isPlaying());
		snd("AllReleaseBGM", "");
		assertEquals(State.END, state(again));
		snd("PlayBGM", a); // forgotten until registered again
		assertTrue(players().isEmpty());
	}

	@Test
	public void pauseResumeAndAll() throws Exception {
		snd("RegisterBGM", a);
		snd("RegisterBGM", b);
		snd("PlayBGM", a);
		MediaPlayerEx pa = players().get(a), pb = players().get(b);
		Host.until(() -> pa.isPlaying() && state(pb) == State.PREPARED);
		// OnPauseBGM stops only the player that is playing, while the prepared, idle one stays as
		// it was.
		snd("OnPauseBGM", "");
		assertEquals(State.STOPPED, state(pa));
		snd("OnResumeBGM", "");
		Host.until(() -> pa.isPlaying());
		assertFalse(pb.isPlaying()); // was not playing before the pause
		snd("AllVolumeBGM", "vol=0.5");
		// AllVolumeBGM reaches idle players too, here checked on b's right channel.
		assertEquals(0.5f, shadowOf(pb).getRightVolume(), 0);
		snd("PauseAllBGM", "");
		assertEquals(State.PAUSED, state(pa));
		snd("StopAllBGM", "");
		assertEquals(State.END, state(pa));
		assertEquals(State.END, state(pb));
		// StopAllBGM releases each player but keeps its key mapped to null; only ReleaseBGM
		// removes the entry.
		assertTrue(players().containsKey(b) && players().get(b) == null);
		snd("ReleaseBGM", b);
		assertFalse(players().containsKey(b));
		// paused while its start waits for preparation: it plays only after the resume
		snd("PlayBGM", a);
		MediaPlayerEx pc = players().get(a);
		// Polls up to 500 times at 10 ms so that the pause lands while preparation is still under
		// way.
		for (int i = 0; i < 500 && state(pc) != State.PREPARING; i++) Thread.sleep(10);
		snd("OnPauseBGM", "");
		shadowOf(Looper.getMainLooper()).idle();
		// Preparation completes during the pause, yet playback is held back.
		assertEquals(State.PREPARED, state(pc));
		snd("OnResumeBGM", "");
		Host.until(() -> pc.isPlaying());
	}

	@Test
	public void mistakesAreIgnored() throws Exception {
		// Each bad command is dropped: a missing file, an unregistered path, a volume without bgm,
		// an unknown path to release, and an event with no :: method.
		snd("RegisterBGM", a + ".missing");
		snd("PlayBGM", b); // never registered
		snd("VolumeBGM", "vol=0.5"); // no bgm
		snd("ReleaseBGM", "nothing");
		Util.ReceivedEvent("SoundPlayer", a);
		assertTrue(players().isEmpty());
	}
}
