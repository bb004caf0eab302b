package com.milelix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.milelix.main.Funmilyframework;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The SDK's shared state: the app's data (manifest and config), the login data, the page URLs the
 * config names, and device helpers.
 */
public class FParame {
	private static final String TAG = "FParame";

	public static HashMap<String, String> _LoginData = new HashMap<String, String>();
	public static HashMap<String, String> _appData = new HashMap<String, String>();
	/** Index to the server's JSON, e.g. {"sid":"1","ser_name":"Server 1"}. */
	public static TreeMap<Integer, String> _FServerList = new TreeMap<Integer, String>();
	public static String ErrorString;
	public static boolean SingleServerMode = false;
	public static String BasicUrl;
	public static String RunsPayURL;
	public static String serviceURL;
	public static String NoteURL;
	public static String CookieDomain;
	public static Boolean FirstLogin = false;
	public static String FirstLoginServerId;

	public static String getThisUnixTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The base64 SHA-1 of the app's signing certificate, as Facebook asks for; null when it can't
	 * be read.
	 */
	public static String GetAndroidHashKey(Context context) {
		String key = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				Log.d(TAG, "KeyHash: " + key);
			}
		} catch (Exception e) {
			Log.d(TAG, "KeyHash: " + e);
		}
		return key;
	}

	/**
	 * A random id made on first use and kept in the app's preferences.
	 */
	public static String getDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("milelix", Context.MODE_PRIVATE);
		String uuid = prefs.getString("device_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * Blocks; null when Play services give no id.
	 */
	public static String AdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			Log.d(TAG, "AdvertisingId: " + e);
			return null;
		}
	}

	/**
	 * "" when the device id can't be read (no telephony, or no permission).
	 */
	public static String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) Funmilyframework._context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getBuildVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceMode() {
		return Build.MODEL;
	}

	/**
	 * Drops every whitespace character: "Pixel 7 Pro" gives "Pixel7Pro".
	 */
	public static String ReplaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
