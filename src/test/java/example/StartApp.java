package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.milelix.activity.StartActivity;

import hk.com.milelix.klee.LoginActivity;
import java.time.Duration;
import jp.allanor.kleelib.FullscreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Engine;
import standin.MilelixServer;

/**
 * The start: the host's part only. Starts the Milelix stand-in server, launches the app's launcher
 * activity under Robolectric and opens each screen the app starts, signing in on the SDK's login
 * screen as a user would, until the game screen runs.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		MilelixServer server = MilelixServer.start(Uri.parse(meta.getString("milelix_server_url")).getPort(),
				String.valueOf(meta.getInt("milelix_app_id")), meta.getString("milelix_app_key"));
		System.out.println("Milelix stand-in server: " + server.base());

		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (!(screen instanceof FullscreenActivity)) {
			if (screen instanceof StartActivity) {
				Button login = find(screen.getWindow().getDecorView(), Button.class, "Login");
				while (!login.isEnabled()) {
					idle();
				}
				find(screen.getWindow().getDecorView(), EditText.class, "Account").setText("player1");
				find(screen.getWindow().getDecorView(), EditText.class, "Password").setText("secret1");
				System.out.println("  typed account and password, tapped Login");
				login.performClick();
			}
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) == null) {
				idle();
			}
			screen = open(next);
		}
		System.out.println("logged in: open id " + LoginActivity.open_id + " on server " + LoginActivity.usid + " (sign accepted)");
		System.out.println("engine stand-in was handed: " + Engine.calls());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen: " + screen.getName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the main thread run what is due while the app's own threads talk to the server. */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static <T extends View> T find(View view, Class<T> type, String label) {
		if (type.isInstance(view) && (label.equals(String.valueOf(((android.widget.TextView) view).getHint()))
				|| label.equals(String.valueOf(((android.widget.TextView) view).getText())))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
