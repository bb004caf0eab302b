package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelix.activity.StartActivity;

import hk.com.milelix.klee.LoginActivity;
import jp.allanor.kleelib.FullscreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Engine;
import testsupport.Host;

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
		System.out.println("Milelix stand-in server: " + Host.server().base());

		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (!(screen instanceof FullscreenActivity)) {
			if (screen instanceof StartActivity) {
				View form = screen.getWindow().getDecorView();
				Button login = Host.find(form, Button.class, "Login");
				Host.until(login::isEnabled);
				Host.find(form, EditText.class, "Account").setText("player1");
				Host.find(form, EditText.class, "Password").setText("secret1");
				System.out.println("  typed account and password, tapped Login");
				login.performClick();
			}
			screen = open(Host.next());
		}
		System.out.println("logged in: open id " + LoginActivity.open_id + " on server " + LoginActivity.usid + " (sign accepted)");
		System.out.println("engine stand-in was handed: " + Engine.calls());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen: " + screen.getName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
