package testsupport;

import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The Milelix SDK's steps a test needs before the calls it checks: config, login, listeners. */
public class Sdk {

	/** A listener of that interface that logs each call as "name[arg, ...]". */
	public static <T> T recorder(Class<T> type, List<String> log) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			log.add(m.getName() + (args == null ? "[]" : Arrays.asList(args)));
			return null;
		}));
	}

	/** Loads the app config from the Milelix stand-in as the SDK's login screen does (GetWebConfig). */
	public static void config(Activity act) throws Exception {
		Host.server();
		Funmilyframework.isFinish = false;
		Funmilyframework.GetWebConfig(act, act);
		Host.until(() -> Funmilyframework.isFinish);
	}

	/** Logs account in as the login screen does in single-server mode (sid "0"); the login listener hears it. */
	public static void login(String account) throws Exception {
		Thread t = new Thread(() -> Passport.Login(account, "pw"));
		t.start();
		t.join();
		FParame._LoginData.remove("game_account");
		FParame._LoginData.put("sid", "0");
		Passport.GetOpenIdDo();
		Host.until(() -> FParame._LoginData.get("game_account") != null);
	}
}
