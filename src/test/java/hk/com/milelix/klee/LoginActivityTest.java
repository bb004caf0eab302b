/*
 * Follows the host LoginActivity through the SDK login screen to the game screen
 * FullscreenActivity. Each screen is built from the intent the previous one started, read with
 * Host.next(). form waits until the Login button is enabled before the form is used, and login
 * types into the Account and Password fields and taps Login. LoginActivity.open_id is static, so
 * each test sets it first: null leads to the SDK screen, and a 32-character id goes straight to
 * the game.
 */
package hk.com.milelix.klee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelix.activity.StartActivity;
import com.milelix.activity.mafiaStartActivity;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;

import java.util.TreeMap;

import jp.allanor.kleelib.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/** The SDK login screen the intent opens, with its config loaded. */
	static StartActivity form(Intent i) throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, i).setup().get();
		Button login = Host.find(start.getWindow().getDecorView(), Button.class, "Login");
		Host.until(login::isEnabled);
		return start;
	}

	static void login(Activity start, String account, String password) {
		View root = start.getWindow().getDecorView();
		Host.find(root, EditText.class, "Account").setText(account);
		Host.find(root, EditText.class, "Password").setText(password);
		Host.find(root, Button.class, "Login").performClick();
	}

	@Test
	public void loginOpensTheGameScreen() throws Exception {
		Host.server();
		// Cleared so LoginActivity goes through the SDK screen and does not reuse an id from
		// another test.
		LoginActivity.open_id = null;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent sdk = Host.next();
		assertEquals(StartActivity.class.getName(), screen(sdk));
		StartActivity start = form(sdk);
		// The account name is new on every run. The game screen must open next with a 32-character
		// open id, and both login screens must finish.
		login(start, "player-" + System.nanoTime(), "secret");
		assertEquals(FullscreenActivity.class.getName(), screen(Host.next()));
		assertEquals(32, LoginActivity.open_id.length());
		assertTrue(start.isFinishing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedLoginShowsToastAndKeepsTheForm() throws Exception {
		Host.server();
		// Expected at the end: loading completed once, with no login and no error callback.
		final int[] heard = new int[3]; // loaded, logged in, errors
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Funmilyframework.Init(game, new MilelixLoginListener() {
			public void SendServerList(TreeMap<Integer, String> list, Boolean first, int sid) {
			}
			public void onUserLogin(String openid, int usid, String time, String sign, String appId) {
				heard[1]++;
			}
			public void onError(String message) {
				heard[2]++;
			}
			public void onLoadingComplete() {
				heard[0]++;
			}
		});
		StartActivity start = form(Host.next());
		String account = "known-" + System.nanoTime();
		// Passport.Login first signs the account in directly with the right password and returns
		// null, so the form's attempts use an account the server already has.
		assertNull(Passport.Login(account, "right"));
		// A wrong password, and then an empty one, each give their own toast. The form stays open
		// with Login enabled, and the listener hears neither a login nor an error.
		login(start, account, "wrong");
		Host.until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		login(start, account, "");
		Host.until(() -> "account or password is empty".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Host.find(start.getWindow().getDecorView(), Button.class, "Login").isEnabled());
		assertFalse(start.isFinishing());
		assertEquals("[1, 0, 0]", java.util.Arrays.toString(heard));
	}

	@Test
	public void knownOpenIdSkipsTheSdkAndABadSignStartsNothing() throws Exception {
		// A 32-character id is taken as known, so the game screen opens at once; its options menu
		// is also created and returns true.
		LoginActivity.open_id = "0123456789abcdef0123456789abcdef";
		LoginActivity known = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(FullscreenActivity.class.getName(), screen(Host.next()));
		assertTrue(known.onCreateOptionsMenu(new RoboMenu(known)));

		// A 16-character id is not taken as known, so the SDK screen opens.
		LoginActivity.open_id = "0123456789abcdef";
		LoginActivity.usid = 5;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(StartActivity.class.getName(), screen(Host.next()));
		// A login callback with a bad sign starts no activity, leaves open_id as it was, and keeps
		// LoginActivity open.
		Funmilyframework._loginlistener.onUserLogin("fedcba9876543210fedcba9876543210", 0, "1700000000", "bad sign", "10010001");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("0123456789abcdef", LoginActivity.open_id);
		assertFalse(activity.isFinishing());

		// The app id is read from the package meta-data. Set to 10010223, it makes Init open
		// mafiaStartActivity, and the finally block restores the value for later tests.
		android.os.Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		int appId = meta.getInt("milelix_app_id");
		meta.putInt("milelix_app_id", 10010223);
		try {
			Funmilyframework.Init(activity, Funmilyframework._loginlistener);
			assertEquals(mafiaStartActivity.class.getName(), screen(Host.next()));
		} finally {
			meta.putInt("milelix_app_id", appId);
		}
	}
}
