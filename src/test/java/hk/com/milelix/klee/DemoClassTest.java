/*
 * Checks the demo helpers against the config that Sdk.config loads. Server names become an array
 * in key order, a name maps back to its id as a string (null when absent), and the sign from a
 * real login must verify.
 */
package hk.com.milelix.klee;

import static org.junit.Assert.*;

import android.app.Activity;

import com.milelix.listener.MilelixLoginListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class DemoClassTest {

	@Test
	public void serverListAndLoginSign() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Funmilyframework.register_login_Listener(Sdk.recorder(MilelixLoginListener.class, new ArrayList<>()));
		Sdk.config(act);
		assertArrayEquals(new String[] { "Server 1", "Server 2" }, DemoClass.createServerList(FParame._FServerList));
		assertEquals("2", DemoClass.CheckSelect("Server 2"));
		assertNull(DemoClass.CheckSelect("Server 9"));
		// Sdk.login fills FParame._LoginData with the account, sign time and check key that
		// CheckLoginSign must accept for app 10010001.
		Sdk.login("demo17");
		Map<String, String> d = FParame._LoginData;
		assertTrue(DemoClass.CheckLoginSign(act, d.get("game_account"), 0, d.get("game_account_time"), d.get("game_check_key"), "10010001"));
	}
}
