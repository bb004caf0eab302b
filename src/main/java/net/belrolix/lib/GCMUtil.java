/*
 * Manages Google Cloud Messaging registration for one Activity and reports results to native code.
 * setup must run first: it stores the activity and its application context, checks Play Services,
 * reads any saved registration ID and registers a GCMCallbackReceiver for the callback action,
 * which cleanup unregisters. registrationRequest registers on an AsyncTask, saves the ID with the
 * app version in the activity's private preferences, and calls onRegistered or onError on the main
 * thread. A saved ID counts only while the stored version equals the current versionCode, and
 * unregistrationRequest just stores an empty ID.
 */
package net.belrolix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.allanor.kleelib.GCMCallbackReceiver;
import jp.allanor.kleelib.KleeConstants;

public class GCMUtil {
	private static final String myTag = "-GCM-";

	/**
	 * 定数宣言
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final int gcmRegistrationRetryNum = 5;

	/**
	 * Remaining retries after ERROR_SERVICE_NOT_AVAILABLE; each registrationRequest resets it to
	 * 5.
	 */
	private static int gcmRegistrationRetry = gcmRegistrationRetryNum;

	// GCM登録時に取得したRegistration IDを格納する変数。
	private static String gcmRegID;

	private static GoogleCloudMessaging gcmObj;
	private static Context applicationContext;
	private static Activity appActivity;
	private static GCMCallbackReceiver receiver;

	/** コールバック用定数 */
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	// prefsにアプリVerが保存されることが多い
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * GCM機能を初期化する。Playサービスの有無を判定し、保存されているGCM登録IDを取得して、
	 * コールバックレシーバーを登録する。
	 */
	public static void setup(Activity activity) {
		// ログ用
		Util.Log.i(myTag, "---- GCMUtil.setup() ----");
		appActivity = activity;
		applicationContext = appActivity.getApplicationContext();

		// プレイサービスの有無を判定。
		if (checkPlayServices()) {
			Util.Log.i(myTag,
					"---- This device is supported Google Play Services APK. ----");
			gcmObj = GoogleCloudMessaging.getInstance(appActivity);
			gcmRegID = getRegistrationId();

			// コールバックレシーバーを生成して登録する。
			IntentFilter filter = new IntentFilter();
			receiver = new GCMCallbackReceiver();
			filter.addAction(KleeConstants.GCM.getCallbackAction(applicationContext));
			activity.registerReceiver(receiver, filter);

		} else {
			Util.Log.i(myTag,
					"!!!! No valid Google Play Services APK found. !!!!");
		}
	}

	/**
	 * 登録したレシーバを解除する
	 */
	public static void cleanup() {
		// Receiver and activity are cleared only when an activity was set, so calling cleanup
		// before setup, or twice, does nothing.
		if (appActivity != null) {
			if (receiver != null) {
				appActivity.unregisterReceiver(receiver);
			}
			appActivity = null;
			receiver = null;
		}
	}

	/**
	 * GCM登録要求
	 */
	public static void registrationRequest() {
		Util.Log.i(myTag, "registrationRequest");
		// GCMに登録要求
		gcmRegistrationRetry = gcmRegistrationRetryNum;
		registerInBackground();
	}

	/**
	 * GCM登録解除要求
	 */
	public static void unregistrationRequest() {
		unregisterInBackground();
	}

	/**
	 * 現在のGCM Registration ID を取得
	 */
	public static String getRegistrationId() {
		return getRegistrationIdCore(applicationContext);
	}

	/**
	 * プレイサービスの有無と適切なバージョンが入っているかを検出し、そのステータスをtrue/falseで返す。
	 */
	private static boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(appActivity);
		// A user-recoverable problem shows the Play Services error dialog. In every failing case
		// false is returned and gcmObj is left unset.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, appActivity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Util.Log.i(myTag, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * GCMへの登録をバックグラウンドで行い、登録IDを取得する処理
	 */
	private static void registerInBackground() {

		new AsyncTask<Void, Void, String>() {
			// Success marker: doInBackground returns text starting with it only after register and
			// storing have both completed, and onPostExecute tests for it.
			final String succeededPrefix = "[OK]";

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// gcmObj is still null when setup found no Play Services, so it is created
					// here from the application context.
					if (gcmObj == null) {
						gcmObj = GoogleCloudMessaging
								.getInstance(applicationContext);
					}
					gcmRegID = gcmObj.register(KleeConstants.GCM
							.getSenderId(applicationContext));
					msg = succeededPrefix + "Device registered, registration ID= " + gcmRegID;

					sendRegistrationIdToBackend();
					storeRegistrationId( gcmRegID ); // 保存。

				} catch (IOException ex) {
					// String.valueOf turns a null message into "null", so onPostExecute never
					// calls methods on null; the GCM error code reaches onPostExecute as this
					// message.
					msg = String.valueOf(ex.getMessage());
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Util.Log.i(myTag, msg);
				if( msg.startsWith(succeededPrefix)){ // if( succeeded) 
					// IDを外部へ送る。
					onRegistered(gcmRegID);
				}else if( msg.equals(GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE) ){
					// Each retry starts a new task whose result arrives later on the main thread,
					// so the counter is decremented before it is read again. Starting from 5 this
					// gives five retries, and the sixth failure goes to onError.
					if (gcmRegistrationRetry > 0){
						Util.Log.i(myTag, "registration retry");
						registerInBackground();
						gcmRegistrationRetry--;
					}
					else
						onError(msg);
				}else{
					onError(msg);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * 登録IDを削除するバックエンド処理
	 */
	private static void unregisterInBackground() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				// Runs removeRegistrationId off the main thread; the logged message is always
				// empty.
				removeRegistrationId();
				
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Util.Log.i(myTag, msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationIdCore(Context context) {
		// Reads from the activity's preferences, so setup must have stored appActivity and cleanup
		// must not yet have cleared it.
		final SharedPreferences prefs = getGCMPreferences();

		String senderId = KleeConstants.GCM.getSenderId(context);
		Util.Log.i(myTag, "GCMSenderID: " +senderId );

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			Util.Log.i(myTag, "Registration not found.");
			return "";
		}
		// アプリが更新されていたら、IDも無効である旨を出力
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion();

		// A missing version reads as Integer.MIN_VALUE. For example, a saved version of 3 with a
		// current versionCode of 4 returns "", so the app has to register again.
		if (registeredVersion != currentVersion) {
			Util.Log.i(myTag, "App version changed.");
			return "";
		}
		Util.Log.i(myTag, "GCMRegID : " + registrationId);
		return registrationId;
	}

	/**
	 * GCM登録情報用のSharedPreferencesを取得する。
	 */
	private static SharedPreferences getGCMPreferences() {
		// Activity.getPreferences is keyed to the activity class, so the saved ID is visible only
		// through the same activity.
		return appActivity.getPreferences(Context.MODE_PRIVATE); // ローカルでのみ有効としてPreference情報を取得できるようにして返す。
	}

	/**
	 *
	 * @return Androdi Package パッケージのアプリケーションVersionを取得。
	 */
	private static int getAppVersion() {
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager()
					.getPackageInfo(applicationContext.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static void sendRegistrationIdToBackend() {
	}

	/**
	 * 登録IDを保存(アプリのバージョン名と共に保存するので、後からこの情報で差分が発生しているかを検出できる)
	 * 
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId( String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Util.Log.i(myTag, "Saving regId on app version " + appVersion);
		// The ID and the version are written in one synchronous commit, so they always change
		// together.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * 登録IDを削除(空の登録IDを現在のアプリのバージョンと共に保存する)
	 */
	private static void removeRegistrationId() {
		storeRegistrationId("");
	}

	/** コールバック用代理ネイティブメソッド */
	/**
	 * ネイティブコードへコールバック
	 * @param msg 受信した情報をC++へ送信。
	 */
	public static native void onReceive_BG(String[] msg);
	public static native void onReceive_FG(String[] msg);
	/**
	 * 登録の終了をネイティブコードへ通知
	 * @param registrationID
	 */
	public static native void onRegistered(String registrationID);
	/**
	 * エラーの発生をネイティブコードへ通知
	 * @param errMessage エラーメッセージ for debug.
	 */
	public static native void onError(String errMessage);
	/**
	 * 起動時の情報をネイティブコードへ通知
	 * @param param
	 */
	public static native void onLaunching(String param[]);
}
