package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.MilelixServer;

/** Test helpers for the app's host: its manifest settings, the Milelix stand-in, the main looper. */
public class Host {

	public static Bundle meta() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
	}

	/** The Milelix stand-in at the manifest's milelix_server_url, for the manifest's app id and key. */
	public static MilelixServer server() throws Exception {
		Bundle meta = meta();
		return MilelixServer.start(Uri.parse(meta.getString("milelix_server_url")).getPort(),
				String.valueOf(meta.getInt("milelix_app_id")), meta.getString("milelix_app_key"));
	}

	/** Runs the main looper (100 ms of its clock at a time) until done answers true; fails after 10 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The next activity the app starts, running the main looper until one is started. */
	public static Intent next() throws Exception {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The first view of that type under root whose text or hint is label, or null. */
	public static <T extends TextView> T find(View root, Class<T> type, String label) {
		if (type.isInstance(root) && (label.equals(String.valueOf(((TextView) root).getText()))
				|| label.equals(String.valueOf(((TextView) root).getHint())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
