package com.milelix.login;

import android.os.Handler;
import android.os.Looper;

import com.milelix.activity.StartActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import org.json.JSONObject;

/**
 * Account login and the open id of the logged-in account on the Milelix server.
 */
public class Passport {

	/**
	 * Blocks: call it off the main thread. Keeps user_id and token in _LoginData and returns null
	 * when the server took the account, else the reason it was refused.
	 */
	public static String Login(String account, String password) {
		JSONObject json = RequestHandle.RequestDo(CreateURL.CreateLoginURL(account, password));
		if (json == null) {
			return FParame.ErrorString;
		}
		FParame._LoginData.put("user_id", json.optString("user_id"));
		FParame._LoginData.put("token", json.optString("token"));
		return null;
	}

	/**
	 * Asks for the open id on the sid in _LoginData off the main thread, then on the main thread
	 * answers the login listener: onUserLogin, or OnLoginError through StartActivity.ErrorHandle.
	 * The login screen closes either way.
	 */
	public static void GetOpenIdDo() {
		new Thread() {
			public void run() {
				final JSONObject json = RequestHandle.RequestDo(CreateURL.CreateOpenIdURL());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (json == null) {
							StartActivity.ErrorHandle();
						} else {
							FParame._LoginData.put("game_account", json.optString("openid"));
							FParame._LoginData.put("game_account_time", json.optString("time"));
							FParame._LoginData.put("game_check_key", json.optString("sign"));
							FParame._LoginData.put("first_active", json.optString("first_active"));
							FParame._LoginData.put("user_id", json.optString("user_id"));
							Funmilyframework.onUserLogin();
						}
						StartActivity.Done();
					}
				});
			}
		}.start();
	}
}
