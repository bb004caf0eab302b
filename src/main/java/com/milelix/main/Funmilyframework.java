/*
 * Static entry point that a host game calls: it keeps the registered listeners and the current
 * Activity and Context in static fields, fills FParame._appData from manifest meta-data, and sends
 * login, server choice, character creation, recharge, web pages and Facebook actions to other SDK
 * classes. Init stores the login listener and activity, starts the Facebook deferred-link fetch,
 * then opens a start activity chosen by app id. GetWebConfig gathers app info on a worker thread
 * and posts to configHandler, which sends the app-info HTTP request; RunupListener parses the
 * reply into isError and isFinish. Several calls read the "sid" entry of FParame._LoginData, which
 * SetServerId writes, and the on* dispatchers call the registered listeners directly, so the
 * matching register method must run first.
 */
package com.milelix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.milelix.activity.AppPurchase;
import com.milelix.activity.FbActivity;
import com.milelix.activity.IapLayout;
import com.milelix.activity.StartActivity;
import com.milelix.activity.UploadLayout;
import com.milelix.activity.WebActivity;
import com.milelix.activity.WebLayout;
import com.milelix.activity.mafiaStartActivity;
import com.milelix.facebook.FacebookCore;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.iap.IapClass;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookGetInvitableFriendListener;
import com.milelix.listener.FacebookShareListener;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.login.Passport;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.util.HashMap;

public class Funmilyframework {

	private static Context _cContext;
	private static String TAG  = "Funmilyframework";

	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// method here runs; if it cannot be found, loadLibrary throws UnsatisfiedLinkError and
		// class initialization fails.
		System.out.println(" Milelix native loading ");
		System.loadLibrary("RunupUserKey");
	}

	/**
	 * Logged by Init at startup.
	 */
	public static String sDKVersionString = "30";
	/**
	 * Each listener stays null until its register method runs; onUserLogin, sendServerList,
	 * OnLoginError, onRecharge and onLogOut call them without a null check.
	 */
	public static MilelixLoginListener _loginlistener;
	public static MilelixRechargeListener _rechargelistener;
	public static MilelixSystemListener _systemlistener;
	/**
	 * Set by Init and overwritten by GetWebConfig; configHandler builds the app-info URL from
	 * whichever value is current.
	 */
	public static Context _context;
	/**
	 * Set only by Init; InitFacebookDeepLink and Init's UI runnable read it.
	 */
	public static Activity _activity;
	public static String Game_Sign;

	public static void register_login_Listener(MilelixLoginListener mListener) {
		_loginlistener = mListener;
	}

	public static void register_recharge_listener(
			MilelixRechargeListener mListener) {
		_rechargelistener = mListener;
	}

	public static void register_system_Listener(MilelixSystemListener mListener) {
		_systemlistener = mListener;
	}

	public static void CreateCharacterForAD(Activity activity) {
		ADTracker.SendGoogleCreateRole(activity);
	}
	
	/**
	 * Turns the int uid into its decimal string, so 42 becomes "42", and delegates to the String
	 * overload.
	 */
	public static void CreateCharacter(Activity activity , String name ,int uid) {
		CreateCharacter(activity ,name,Integer.toString(uid));
	}
	
	/**
	 * A row is queued only when the sid check passes. After queuing, MilelixService.ApiRunning is
	 * cleared and MilelixService.StartAPI is called.
	 */
	public static void CreateCharacter(Activity activity , String name , String uid) {

		System.out.println("charaCreatw id : "+uid);
		System.out.println("charaCreatw name : "+name);
		
		if(CreateCharacterCheckServerId(uid, activity, name)==true){
			// Current Unix time string from FParame, passed as the last value of the queued row.
			String tmpId = FParame.getThisUnixTime();
			SqlLiteComm.apiinsertdata(FParame._LoginData.get("sid"), uid, "0", "role", tmpId);
			MilelixService.ApiRunning = false;
			MilelixService.StartAPI();
		}

		
	}
	
	
	/**
	 * The null check runs first so equals is never called on a missing value; only the exact
	 * string "1" gives true, and a missing key or any other value gives false.
	 */
	public static boolean isFirstLogin(){
		
		if(FParame._LoginData.get("first_active") != null && FParame._LoginData.get("first_active").equals("1")){
			return true;
		}
		else{
			return false;
		}
		
	}
	/**
	 * Returns false for a sid that is null, the literal text "null" or "NULL", empty, or "0",
	 * setting FParame.ErrorString and logging it; it throws nothing. A sid of "12" passes, "0"
	 * fails with the SetActionServerId message.
	 */
	public static boolean CreateCharacterCheckServerId(String uid , Activity activity ,String name) {
		boolean CreaterOKDo = true;

		// The null test comes first so the short-circuit keeps length() from being called on null.
		if (FParame._LoginData.get("sid") == null
				|| "null".equals(FParame._LoginData.get("sid"))
				|| "NULL".equals(FParame._LoginData.get("sid"))
				|| FParame._LoginData.get("sid").length() <= 0) {
			CreaterOKDo = false;
			FParame.ErrorString = "server_Id Error (now sid = null ).";
			Log.d(TAG, FParame.ErrorString);
		} else {
			if (FParame._LoginData.get("sid").equals("0")) {
				CreaterOKDo = false;
				FParame.ErrorString = "Error Run CreateCharacter after SetActionServerId (now sid = 0 ) .";
				Log.d(TAG, FParame.ErrorString);
			}

		}
		
		return CreaterOKDo;
		
	}

	/**
	 * Queues a "role" row with "-1" for both id fields; unlike the String overload it does no sid
	 * check and leaves MilelixService.ApiRunning as it is before StartAPI.
	 */
	public static void CreateCharacter(Activity activity) {
		
		String tmpId = FParame.getThisUnixTime();
		SqlLiteComm.apiinsertdata(FParame._LoginData.get("sid"), "-1", "-1", "role", tmpId);
		MilelixService.StartAPI();
		
	}

	/**
	 * Works only in single-server mode, which GetAppInfo turns on when milelix_server_mode reads
	 * 1; otherwise it only sets and logs ErrorString. It queues an "active" row for the given id
	 * and does not write sid into FParame._LoginData.
	 */
	public static void SetActionServerId(Activity activity, String server_Id) {

		boolean SetOkDo = true;
		// True when SingleServerMode is false, that is when the manifest did not select mode 1.
		if (!(FParame.SingleServerMode == true)) {
			FParame.ErrorString = "check your milelix_server_mode setting on AndroidManifest.xml .";
			Log.d(TAG, FParame.ErrorString);
		} else {
			if (server_Id == null || server_Id.length() <= 0) {
				FParame.ErrorString = "server_Id Error (is is null).";
				Log.d(TAG, FParame.ErrorString);
				SetOkDo = false;
			}

			if (SetOkDo) {
				
				System.out.println("-------------------SetActionServerId---------------------- ");
				
				String tmpId = FParame.getThisUnixTime();
				SqlLiteComm.apiinsertdata(server_Id, "0", "0", "active", tmpId);
				MilelixService.StartAPI();

			}
		}

	}

	/**
	 * An invalid purchase id only shows a toast. A valid one only gates the call, since the page
	 * opened is always FParame.RunsPayURL.
	 */
	public static void RunspayRecharge(String _PurchaseID, Activity activity) {
		boolean RunspayRechargeOkDo = true;
		if (_PurchaseID == null || "null".equals(_PurchaseID)
				|| "NULL".equals(_PurchaseID) || _PurchaseID.length() <= 0) {
			RunspayRechargeOkDo = false;
			FParame.ErrorString = "PurchaseID Error .";
			StartActivity.toast(FParame.ErrorString, activity);
		}

		if (RunspayRechargeOkDo) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// StartUrl is a static field shared with WebActivity and is written just
					// before the intent starts.
					WebActivity.StartUrl = FParame.RunsPayURL;
					Intent intent = new Intent(activity, WebActivity.class);
					activity.startActivity(intent);
				}
			});

		}

	}

	/**
	 * A null activity is only logged, because runOnUiThread needs an instance.
	 */
	public static void OpenCSActivity(Activity activity) {

		if (activity == null) {
			Log.d(TAG, "activity is null");
		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					WebActivity.StartUrl = FParame.serviceURL;     
					Intent intent = new Intent(activity, WebActivity.class);
					activity.startActivity(intent);
					
				}
			});
		}
	}

	/**
	 * Requires a sid in FParame._LoginData; a sid of "0" shows a toast instead of opening the
	 * page.
	 */
	public static void OpenMemberWeb(Activity activity) {
		if (activity == null) {
			Log.d(TAG, "activity is null");
		} else {
			if (FParame._LoginData.get("sid").equals("0")) {
				FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
				Log.d(TAG, FParame.ErrorString);
				StartActivity.toast(FParame.ErrorString, activity);
			}else{
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						
							// These two app ids get the member page as an in-place WebLayout
							// dialog; every other app id gets a full WebActivity.
							if (FParame._appData.get("app_id").equals("10010229")
									||  FParame._appData.get("app_id").equals("10010109")) {
								WebLayout web = new WebLayout();
								web.StartUrl = GetMemberURL();
								web.ShowDialog(activity);
			
							} else {
								WebActivity.StartUrl = GetMemberURL();
								Intent intent = new Intent(activity, WebActivity.class);
								activity.startActivity(intent);
							}
				
				
					}
				});
			}
		
		}
	}
	


	/**
	 * Appends the query to FParame.BasicUrl; with app_name "com.a.b" the tail is
	 * "?from_game=1&package=com.a.b". String.valueOf turns a null BasicUrl into "null", and
	 * app_name comes from GetAppInfo.
	 */
	public static String GetMemberURL(){
		
		return String.valueOf(FParame.BasicUrl)+"?from_game=1&package="
				+ FParame._appData.get("app_name");
		
	}
	/**
	 * Checks the purchase id like RunspayRecharge, then requires a non-"0" sid before opening the
	 * purchase UI on the UI thread.
	 */
	public static void Recharge(final String _PurchaseID, Activity activity) {

		if (_PurchaseID == null || "null".equals(_PurchaseID)
				|| "NULL".equals(_PurchaseID) || _PurchaseID.length() <= 0) {
			FParame.ErrorString = "PurchaseID Error .";
			Log.d(TAG, FParame.ErrorString);
			StartActivity.toast(FParame.ErrorString, activity);
		} else {
			if (FParame._LoginData.get("sid").equals("0")) {
				FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
				Log.d(TAG, FParame.ErrorString);
				StartActivity.toast(FParame.ErrorString, activity);
			} else {
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Stored in a static field before the dialog or activity opens, so the
						// purchase flow can read the product.
						IapClass.product_mark = _PurchaseID;
						if (FParame._appData.get("app_id").equals("10010229")
								||  FParame._appData.get("app_id").equals("10010109")) {
							// The same two app ids as OpenMemberWeb get a dialog; others get the
							// AppPurchase activity.
							IapLayout iapLayout = new IapLayout();
							iapLayout.ShowDialog(activity);
							} else {
								Intent intent = new Intent(activity, AppPurchase.class);
								activity.startActivity(intent);

						}
					}
				});
				
			}

		}

	}

	/**
	 * For the host's onActivityResult: UploadLayout is checked first, then FacebookCore, and only
	 * otherwise IapLayout. Only the IapLayout branch can return true; the first two always return
	 * false.
	 */
	public static boolean SdkActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean isPaying = false;
		
		if (UploadLayout.isRunning == true) {

			// A fresh UploadLayout instance receives the result.
			UploadLayout uFile = new UploadLayout();
			uFile.onActivityResult(requestCode, resultCode, data);
		}else if(FacebookCore.isRunning){
			FacebookCore.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		else {
			isPaying = IapLayout.onActivityResult(requestCode, resultCode, data);
		}
		
		return isPaying;
	}

	/**
	 * Values below 1 go to StartActivity.ErrorHandle; a valid value is stored as a decimal string
	 * sid, so 5 becomes "5", and Passport.GetOpenIdDo is then called.
	 */
	public static void SetServerId(final int UseSId) {

		String sid = null;
		boolean LoginOkDo = true;

		if (UseSId < 1) {
			LoginOkDo = false;
			FParame.ErrorString = "SId Error";
			StartActivity.ErrorHandle();
		} else {
			try {
				sid = Integer.toString(UseSId);
			} catch (Exception e) {
				LoginOkDo = false;
				FParame.ErrorString = "SId Error";
				StartActivity.ErrorHandle();
			}

			if (LoginOkDo) {
				if (sid.length() < 1) {
					LoginOkDo = false;
					FParame.ErrorString = "SId Error";
					StartActivity.ErrorHandle();
				} else {
					FParame._LoginData.put("sid", sid);
					Passport.GetOpenIdDo();
				}
			}

		}

	}

	/**
	 * Integer.valueOf throws NumberFormatException unless sid is a numeric string, so SetServerId
	 * must have stored it first.
	 */
	public static void onUserLogin() {
		_loginlistener.onUserLogin(FParame._LoginData.get("game_account"),
				Integer.valueOf(FParame._LoginData.get("sid")),
				FParame._LoginData.get("game_account_time"),
				FParame._LoginData.get("game_check_key"),
				FParame._appData.get("app_id"));
	}

	/**
	 * A null or empty FirstLoginServerId is sent as 0; otherwise it is parsed, so "7" becomes 7.
	 * The method returns true in every case where it returns.
	 */
	public static boolean sendServerList() {
		int fsid = 0;
		if (FParame.FirstLoginServerId == null
				|| FParame.FirstLoginServerId.length() < 1) {
			fsid = 0;
		} else {
			fsid = Integer.valueOf(FParame.FirstLoginServerId);
		}
		_loginlistener.SendServerList(FParame._FServerList, FParame.FirstLogin,
				fsid);

		return true;
	}

	public static void OnLoginError(String str) {
		_loginlistener.onError(str);
	}

	public static void onRecharge(int action) {

		_rechargelistener.onRecharge(action);
	}

	public static void onLogOut(Context context) {

		// Requires register_system_Listener first; the context argument is not forwarded.
		_systemlistener.onLogOut();

	}

	/**
	 * Builds a multi-line summary from the login and app maps and returns null only when
	 * _LoginData is null; _appData must already exist.
	 */
	public static String AppInfo() {
		String AppInfoString;

		if (FParame._LoginData != null) {
			AppInfoString = "game account = "
					+ FParame._LoginData.get("game_account") + "\n cooper_id = "
					+ FParame._appData.get("cooper_id") + "\n fbappid = "
					+ FParame._appData.get("fbappid") + "\n app_id ="
					+ FParame._appData.get("app_id") + "\n user_id = "
					+ FParame._LoginData.get("user_id");
		} else {
			AppInfoString = null;
		}

		return AppInfoString;
	}

	public static String GetCookie(Activity activity) {
		// createInstance has to come before CookieSyncManager.getInstance, and sync runs before
		// the read; getCookie returns null when the domain has no cookies.
		CookieSyncManager.createInstance(activity);

		CookieManager cookieManager = CookieManager.getInstance();

		CookieSyncManager.getInstance().sync();

		return cookieManager.getCookie(FParame.CookieDomain);
	}

	/**
	 * Needs _activity to be set already; Init sets it just before calling this.
	 */
	public static void InitFacebookDeepLink() {

		System.out.println("InitFacebookDeepLink");
		// The SDK is initialized before fetchDeferredAppLinkData, which depends on it.
		FacebookSdk.sdkInitialize(_activity.getApplicationContext());


		AppLinkData.fetchDeferredAppLinkData(_activity,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {
					}
				});

	}

	public static void Init(Activity activity,
			MilelixLoginListener mListener) {

		Log.d(TAG , "---MILELIX SDK VERSION : " + sDKVersionString + "---");
		
		// A null activity or listener goes to StartActivity.ErrorHandle and nothing is registered.
		if (activity == null || mListener == null) {
			FParame.ErrorString = "Activity Or Listener is null";
			StartActivity.ErrorHandle();
		} else {
			
			register_login_Listener(mListener);

			// Set before InitFacebookDeepLink because that method reads _activity.
			_activity = activity;
			
			InitFacebookDeepLink();

			_context = activity;

			FParame.GetAndroidHashKey(_context);
	
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					 String app_id = null;
						
						// A missing milelix_app_id gives "0" through the getInt default, not null.
						// Only a failed package lookup leaves app_id null and reaches ErrorHandle.
						try {
							app_id = Integer.toString(_activity.getPackageManager().getApplicationInfo(_activity.getPackageName(),PackageManager.GET_META_DATA).metaData.getInt("milelix_app_id"));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} 
							
						
						if(app_id == null){
							FParame.ErrorString = "Milelix App Id Error";
							StartActivity.ErrorHandle();
						}else{
							
							// These two app ids open mafiaStartActivity; every other id, including
							// "0" from a missing key, opens StartActivity.
							if (app_id.equals("10010223")
									|| app_id.equals("10010279")) {
								Intent intent = new Intent(activity, mafiaStartActivity.class);
								activity.startActivity(intent);
							} else {
								Intent intent = new Intent(activity, StartActivity.class);
								activity.startActivity(intent);
							}
							
			
						}
					
					}
			});

		}

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that first initializes this class.
	 * handleMessage ignores msg.obj, so the request is sent whatever GetAppInfo returned.
	 */
	private static Handler configHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The listener is registered before Gethttp so the response reaches RunupListener.
			HttpConnect.register_Listener(RunupListener);
			HttpConnect.sUrl = CreateURL.CreateAppinfoURL(_context);
			HttpConnect.Gethttp(TAG);

		}
	};

	/**
	 * Shows a dialog that cannot be cancelled, holding a WebView with FParame.NoteURL; only the
	 * Close button dismisses it.
	 */
	public static void ShowNoteDialog(Activity activity) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setCancelable(false);
		WebView wv = new WebView(activity);
		wv.loadUrl(FParame.NoteURL);
		// Loading the URL in the same view and returning true keeps link navigation inside the
		// dialog rather than handing it to another app.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		alert.setView(wv);
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Written by RunupListener for each response; both are reset at its start. Runup_Debug starts
	 * true but GetAppInfo replaces it with the manifest value.
	 */
	public static boolean isError = false;
	public static boolean Runup_Debug = true;
	public static boolean isFinish = false;

	/**
	 * Replaces FParame._appData with a new map on every call, so earlier entries are lost. A
	 * failed package lookup is swallowed and leaves app_name and app_version absent; meta-data
	 * must exist, or reading info.metaData throws.
	 */
	public static boolean GetAppInfo(Context _cContext, Activity activity) {

		FParame._appData = new HashMap<String, String>();

		try {
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(
					activity.getApplication().getPackageName(), 0);
			// The int versionCode widens to long and is stored as text, so 30 becomes "30".
			long versionCode = pkg.versionCode;
			FParame._appData.put("app_name", activity.getPackageName());
			FParame._appData.put("app_version", String.valueOf(versionCode));
			System.out.println("--- :" + String.valueOf(versionCode));
		} catch (Exception e) {

		}

		ApplicationInfo info = null;
		try {
			info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String game_code = null, app_id = null, app_key = null, cooper_id = null, cooper_key = null, gamename = null;
		String fbappid = null, servermode = null, tracker = null;

		// Meta-data read with getInt turns a missing key into "0", and getString leaves it null. A
		// missing milelix_debug reads as false.
		game_code = Integer
				.toString(info.metaData.getInt("milelix_game_code"));

		app_id = Integer.toString(info.metaData.getInt("milelix_app_id"));

		app_key = info.metaData.getString("milelix_app_key");

		cooper_id = Integer.toString(info.metaData.getInt("milelix_cooper_id"));

		cooper_key = info.metaData.getString("milelix_cooper_key");

		tracker = info.metaData.getString("milelix_tracker");

		fbappid = info.metaData.getString("com.facebook.sdk.ApplicationId");

		servermode = Integer.toString(info.metaData
				.getInt("milelix_server_mode"));

		ADTracker.AppsFlyerDevKey = info.metaData.getString("milelix_appsflyerkey");

		// getBoolean defaults to false, so a missing milelix_debug turns debug logging off.
		Runup_Debug = info.metaData.getBoolean("milelix_debug");

		// servermode comes from Integer.toString and is never null: "0" clears SingleServerMode,
		// "1" sets it, and any other number such as "2" leaves the current value as it is.
		if (servermode == null || servermode.equals("0")) {
			FParame.SingleServerMode = false;
		} else {
			if (servermode.equals("1")) {
				FParame.SingleServerMode = true;
			}
		}

		gamename = info.metaData.getString("milelix_app_name");
		FParame._appData.put("game_name", gamename);
		FParame._appData.put("app_id", app_id);
		FParame._appData.put("app_key", app_key);
		FParame._appData.put("fbappid", fbappid);
		FParame._appData.put("cooper_id", cooper_id);
		FParame._appData.put("cooper_key", cooper_key);
		FParame._appData.put("game_code", game_code);

		// Uses the _cContext parameter, which shadows the static field of the same name.
		FParame._appData.put("device_uuid", FParame.getDeviceUuid(_cContext));

		String ADID = FParame.AdvertisingId(_cContext);
		
		// ad_id is stored only when available, so later reads of that key may return null.
		if(ADID != null){
			FParame._appData.put("ad_id",   ADID);

		}
	
		FParame._appData.put("device_imei", FParame.getImei());

		FParame._appData.put("build_version", FParame.getBuildVersion());

		FParame._appData.put("device_mode",
				FParame.ReplaceBlank(FParame.getDeviceMode()));

		FParame._appData.put("device_mac",
				FParame.getMacAddress(_cContext));
		FParame._appData.put("tracker",tracker );
		
		

		if (Runup_Debug) {
			Log.d(TAG, "game_name(@STRING) = "
					+ FParame._appData.get("game_name"));
			Log.d(TAG, "Cooper ID = " + FParame._appData.get("cooper_id"));
			// keys are only reported as present or missing
			Log.d(TAG, "Cooper key set = " + (FParame._appData.get("cooper_key") != null));
			Log.d(TAG, "APP ID = " + FParame._appData.get("app_id"));
			Log.d(TAG, "APP KEY set = " + (FParame._appData.get("app_key") != null));
			Log.d(TAG, "device_uuid  = " + FParame._appData.get("device_uuid"));
			Log.d(TAG, "device_imei  = " + FParame._appData.get("device_imei"));
			Log.d(TAG, "build_version = " + FParame._appData.get("build_version"));
			Log.d(TAG, "device_mode = " + FParame._appData.get("device_mode"));
			Log.d(TAG, "device_mac = " + FParame._appData.get("device_mac"));
			Log.d(TAG, "ad_id = " + FParame._appData.get("ad_id"));
			Log.d(TAG, "app_version = " + FParame._appData.get("app_version"));
			Log.d(TAG, "appsflyerkey set = " + (ADTracker.AppsFlyerDevKey != null));
		}
		
		
		return true;
	}

	/**
	 * GetAppInfo runs off the main thread; the request is then started from configHandler.
	 */
	public static void GetWebConfig(Context context, Activity activity) {

		// Set on the calling thread before the worker starts, so configHandler builds its URL from
		// this context.
		Funmilyframework._context = context;

		new Thread() {
			public void run() {
				Message msg = new Message();
				
				// The boolean result is autoboxed into msg.obj.
				msg.obj = GetAppInfo(context, activity);

				// Posting from the worker thread makes handleMessage run on configHandler's Looper
				// thread.
				configHandler.sendMessage(msg);

			}
		}.start();

	}

	/**
	 * A positive ErrorCode marks an error without parsing; otherwise
	 * RequestHandle.RequestAppInfoHandleDo decides. For example, ErrorCode 0 and a true parse
	 * leave isFinish true and isError false.
	 */
	static HttpListener RunupListener = new HttpListener() {

		@Override
		public void onRequest(String Request, int ErrorCode) {

			boolean ret = true;
			// Both flags are cleared first so a previous response's outcome does not carry over.
			isError = false;
			isFinish = false;

			if (Runup_Debug == true) {
				Log.d(TAG, Request);
			}

			if (ErrorCode > 0) {
				ret = false;
				isError = true;
			} else {

				ret = RequestHandle.RequestAppInfoHandleDo(Request);
				if (ret == false) {
					isError = true;
				} else {
					isFinish = true;
				}

			}

		}

	};

	
	public static void FacebookShare(Activity activity) {
		 FacebookShare(activity , null);
	}
	
	/**
	 * All four fb_share_* values must be in _appData, which the app-info response is expected to
	 * fill; if any is missing, a fixed long toast is shown and nothing is shared.
	 */
	public static void FacebookShare(Activity activity  , FacebookShareListener mListener) {
		
		if (FParame._appData.get("fb_share_title") != null
				&& FParame._appData.get("fb_share_url") != null
				&& FParame._appData.get("fb_share_imageurl") != null
				&& FParame._appData.get("fb_share_description") != null) {


			String title = FParame._appData.get("fb_share_title");
			String share_url = FParame._appData.get("fb_share_url");
			String share_image = FParame._appData.get("fb_share_imageurl");
			String share_description = FParame._appData.get("fb_share_description");

			FacebookShare(activity, title, share_url, share_image, share_description ,mListener);
			
		} else {

			Toast.makeText(activity, "請檢查後台設置！！！", Toast.LENGTH_LONG).show();
		}

	}
	
	
	public static void FacebookShare(final Activity activity, final String title, final String share_url, final String share_image,
			final String share_description , final FacebookShareListener mListener) {
		// FacebookCore is initialized with the application context right before share, on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FacebookCore.getInstance().init(activity.getApplicationContext());
					FacebookCore.getInstance().share(title, share_description, share_url, share_image, activity  , null ,  mListener);
				}
		});
	}	
	
	public static void FacebookGameRequest(final Activity activity) {
		FacebookGameRequest(activity , null);
	}
	
	public static void FacebookGameRequest(final Activity activity ,FacebookGameRequestListener mListener) {
		FacebookGameRequest(activity ,null,mListener);
	}
			
	/**
	 * Title and message come from the fb_invite_* entries and are null when those keys are absent.
	 */
	public static void FacebookGameRequest(final Activity activity ,String  to ,FacebookGameRequestListener mListener) {
		
			
			String title = FParame._appData.get("fb_invite_title");
			String message = FParame._appData.get("fb_invite_message");
			
			FacebookGameRequest(activity, title, message ,to ,mListener );
	}	
	
	public static void FacebookGameRequest(final Activity activity , String title ,String message ,FacebookGameRequestListener mListener) {
		FacebookGameRequest(activity, title, message ,null ,mListener );
	}
	
	/**
	 * Unlike FacebookShare this runs on the caller's thread; FacebookCore is initialized just
	 * before inviteGame.
	 */
	public static void FacebookGameRequest(final Activity activity , String title ,String message ,String  to ,FacebookGameRequestListener mListener) {
		
		
		FacebookCore.getInstance().init(activity.getApplicationContext());
		FacebookCore.getInstance().inviteGame(activity, message, null, title, null, to ,mListener);
	
		
	}		
	
	
	public static void FacebookGameRequestUI(final Activity activity) {
		FacebookGameRequestUI(activity , null);
	}
	
	public static void FacebookGameRequestUI(final Activity activity ,FacebookGameRequestListener mListener) {
		FacebookGameRequestUI(activity ,null,mListener);
	}
	

	
	public static void FacebookGameRequestUI(final Activity activity ,String  webUrl ,FacebookGameRequestListener mListener) {
		
			
			String title = FParame._appData.get("fb_invite_title");
			String message = FParame._appData.get("fb_invite_message");
			
			FacebookGameRequestUI(activity, title, message ,webUrl ,mListener );
			
			

	}	
	
	
	/**
	 * The listener goes into a static FbActivity field before the activity starts. The intent
	 * carries the action extra 3 with the title, message and webUrl values, any of which may be
	 * null.
	 */
	public static void FacebookGameRequestUI(final Activity activity , String title ,String message ,String webUrl ,FacebookGameRequestListener mListener) {
		
		FbActivity.fbgamerequestlistener = mListener;
		
		Intent intent = new Intent(activity, FbActivity.class);
		intent.putExtra("action", 3);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("webUrl", webUrl);
		activity.startActivity(intent);				
		
	}	
	

	public static void FacebookInvitableFriends(final Activity activity ,FacebookGetInvitableFriendListener listener) {
		
		// FacebookCore is initialized before the friend query is made.
		FacebookCore.getInstance().init(activity.getApplicationContext());
		FacebookCore.getInstance().getInvitableFriends(activity, listener);
		
	}	
	
	
	/**
	 * Passes the icon size, the four paddings and the movable flag to MainButton.MemberButton on
	 * the UI thread.
	 */
	public static void MainButton(final Activity activity , final boolean isCanMove ,int Iconheight ,int Iconwidth 
			,int paddingLeft  ,int paddingTop ,int paddingRight  ,int paddingBottom) {

		
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
										   
				MainButton.MemberButton(activity ,isCanMove ,Iconheight ,Iconwidth 
						 ,paddingLeft  ,paddingTop  ,paddingRight ,paddingBottom);
			}
			
		});

		
	}
	
	/**
	 * Passes the host's configuration change on to MainButton.onConfigurationChanged.
	 */
	public static void onMButtonActConfigurationChanged(Configuration newConfig){
		MainButton.onConfigurationChanged(newConfig);
	}

}
