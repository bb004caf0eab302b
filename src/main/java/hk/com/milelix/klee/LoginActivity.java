/*
 * Shows a blank white screen and then either goes straight to the game or starts the Milelix SDK
 * login. It skips the SDK when the static open_id already holds a 32-character id. Otherwise
 * Funmilyframework.Init gets RunupListener. On a login callback, the listener verifies the
 * signature through DemoClass.CheckLoginSign. If it matches, it stores the open id and server id
 * in statics and in Util.milelixId. StartGame then opens FullscreenActivity and finishes this
 * screen. onCreate fills the static activity and context fields first, because the listener and
 * the static StartGame reach the current screen only through them.
 */
package hk.com.milelix.klee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.RelativeLayout;

import com.milelix.listener.MilelixLoginListener;
import com.milelix.main.Funmilyframework;

import java.util.TreeMap;

import jp.allanor.kleelib.FullscreenActivity;
import jp.allanor.kleelib.R;

import net.belrolix.lib.Util;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends Activity{
	
	/**
	 * Set in onCreate; StartGame and the signature check depend on it being the live instance.
	 */
	public static Activity activity;
	public static Context context ;
	public static boolean is_running = false;
	/**
	 * Static, so it outlives this activity within the process; onCreate's 32-length check uses it
	 * to skip a second login.
	 */
	public static String open_id ;
	public static int usid ;
	public static String gameid,character;
	
	public static TreeMap<String, String> _ShowServerList;
	
	public static String TAG = "LoginActivity" ;
	
    MilelixLoginListener RunupListener = new MilelixLoginListener() {
        @Override
        public void SendServerList(TreeMap<Integer, String> serverlist,Boolean FirstLogin, int FirstLogin_ServerId) {
        
        }
		@Override
		public void onUserLogin(String openid, int usid, String login_time,
				String login_sign, String app_id) {
			// Only a matching signature stores the ids and starts the game; a mismatch is just
			// logged and this screen stays open.
			if(DemoClass.CheckLoginSign(activity ,openid, usid, login_time, login_sign, app_id)){
			    LoginActivity.open_id = openid;
			    LoginActivity.usid = usid;
			    Log.d(TAG , open_id);
			    Util.milelixId = open_id;
			    StartGame();
			}else{
			    Log.d(TAG , "GAME KEY ERRROR");
			}
		}
		@Override
		public void onError(String message) {
			Log.d(TAG , "onError : "+message);
			// Any SDK error closes the login screen.
			finish();
		}
		@Override
		public void onLoadingComplete() {
		    Log.d(TAG , "onLoadingComplete");
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// コンテキスト
		context = this;
		activity = this;
		// Window features must be requested before content is added, so the theme and no-title
		// flag come before addContentView.
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 讀入 Loading 畫面
			RelativeLayout rootlayout = new RelativeLayout(this);
			rootlayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			addContentView(rootlayout, rootlayoutparams);
		// 已登入則啟動遊戲, 否則叫用 Milelix SDK
			if ( (open_id != null && open_id.length() == 32)){
			    Log.d(TAG , " Open_id !=  null ");
			    StartGame();
			}else{
				StartSDK();
			}
	}
	
	/* Start Milelix SDK */
	public void StartSDK(){
		try {	
			Funmilyframework.Init(this, RunupListener);
		} catch (Exception e) {
	    	e.printStackTrace();
	    	// If SDK setup throws, the screen closes rather than staying blank.
	    	finish();
		}
	}

	static void StartGame() {
		Intent i = new Intent(activity, FullscreenActivity.class);
		activity.startActivity(i);
		// Finishing removes the login screen from the back stack, so Back does not return to it.
		activity.finish();
	}
	
	@Override   
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
