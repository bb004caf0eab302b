/*
 * Each request's URL is the server address plus a path and URL-encoded parameters, most of them
 * read from FParame's shared maps, which must be filled first. Signed requests hash raw, unencoded
 * values with the current Unix time and the app key. The time goes into the URL unchanged, so the
 * server can rebuild the hash.
 */
package com.milelix.httpconn;

import android.content.Context;
import android.content.pm.PackageManager;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the Milelix server's request URLs. The server's address is the manifest meta-data
 * "milelix_server_url"; each request is signed with the app key by MD5.
 */
public class CreateURL {

	/**
	 * Each path is appended directly to this value, so the meta-data must end with a slash.
	 * Without the meta-data block, metaData is null and this throws.
	 */
	public static String ServerURL(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("milelix_server_url");
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception, so callers declare nothing.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The app-config request, from the app data GetAppInfo read.
	 */
	public static String CreateAppinfoURL(Context context) {
		String app_id = FParame._appData.get("app_id");
		// Read once so that the URL and the sign carry the same second. For example, app_id "7"
		// and time "100" sign MD5("7" + "100" + app_key).
		String time = FParame.getThisUnixTime();
		return ServerURL(context) + "app/config?app_id=" + enc(app_id)
				+ "&app_version=" + enc(FParame._appData.get("app_version"))
				+ "&device_uuid=" + enc(FParame._appData.get("device_uuid"))
				+ "&time=" + time
				+ "&sign=" + FParame.getMD5Str(app_id + time + FParame._appData.get("app_key"));
	}

	/**
	 * The sign covers the app id, account, time and key, but not the password.
	 */
	public static String CreateLoginURL(String account, String password) {
		String app_id = FParame._appData.get("app_id");
		String time = FParame.getThisUnixTime();
		return ServerURL(Funmilyframework._context) + "user/login?app_id=" + enc(app_id)
				+ "&account=" + enc(account)
				+ "&password=" + enc(password)
				+ "&time=" + time
				+ "&sign=" + FParame.getMD5Str(app_id + account + time + FParame._appData.get("app_key"));
	}

	/**
	 * The open id of the logged-in user on the sid in _LoginData.
	 */
	public static String CreateOpenIdURL() {
		// Unsigned. It depends on Passport.Login having stored user_id and token, and on a sid
		// being put in _LoginData beforehand.
		return ServerURL(Funmilyframework._context) + "user/openid?app_id=" + enc(FParame._appData.get("app_id"))
				+ "&user_id=" + enc(FParame._LoginData.get("user_id"))
				+ "&token=" + enc(FParame._LoginData.get("token"))
				+ "&sid=" + enc(FParame._LoginData.get("sid"))
				+ "&device_uuid=" + enc(FParame._appData.get("device_uuid"))
				+ "&time=" + FParame.getThisUnixTime();
	}

	/**
	 * One queued API row (SqlLiteComm), reported for the logged-in open id.
	 */
	public static String CreateApiURL(Map<String, String> row) {
		String app_id = FParame._appData.get("app_id");
		// The open id comes from the login data, not from the row. The sign leaves out value, and
		// it hashes the row's time raw while the URL carries it encoded.
		return ServerURL(Funmilyframework._context) + "api/report?app_id=" + enc(app_id)
				+ "&openid=" + enc(FParame._LoginData.get("game_account"))
				+ "&sid=" + enc(row.get("sid"))
				+ "&uid=" + enc(row.get("uid"))
				+ "&value=" + enc(row.get("value"))
				+ "&type=" + enc(row.get("type"))
				+ "&time=" + enc(row.get("time"))
				+ "&sign=" + FParame.getMD5Str(app_id + row.get("sid") + row.get("uid") + row.get("type") + row.get("time") + FParame._appData.get("app_key"));
	}

	private static String enc(String value) {
		try {
			// A null value becomes an empty parameter rather than the text "null".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
