/*
 * Static bridge between the native engine and Android, built on shared static references
 * (mainActivity, mainHandler, mainContext) that must be assigned before the methods using them
 * run. Native string events enter through ReceivedEvent, which either posts edit-text work to
 * mainHandler, drives the MediaPlayers registry of looping tracks, or queues browser and camera
 * commands until RunEvent drains them. Billing calls start asynchronous queries, purchases and
 * consumes whose listeners answer through the native_ methods, mostly under mDrawFrameSync. Other
 * helpers set window flags, launch intents, copy assets, forward touches and run a render timer.
 */
package net.belrolix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.milelix.listener.MilelixRechargeListener;
import com.milelix.main.Funmilyframework;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;

import jp.allanor.kleelib.FullscreenActivity;
import jp.allanor.kleelib.KleeConstants;
import jp.allanor.kleelib.R;
import jp.co.norvaren.util.OpenIABUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class Util {

	/**
	 * Lock taken around most native_ billing callbacks here, so they don't overlap other code that
	 * synchronizes on this object.
	 */
	public static Object mDrawFrameSync = new Object();
	/**
	 * Shared references assigned elsewhere. The keyboard and orientation methods skip their work
	 * while mainActivity or mainHandler is null, but getGlobalParam, getVersionName and the
	 * tracker setup dereference mainContext directly.
	 */
	static public Handler mainHandler;
	static public FullscreenActivity mainActivity;
	static public Looper mainLooper;
	static public Context mainContext;
	static public String milelixId;
	static public ClipboardManager mCBManager;

	static public SharedPreferences mSharedPrefs;
	/**
	 * Gate for the nested Log wrapper: while false, Log.i, Log.d and Log.e drop their output. The
	 * isDebuggable() methods below return a constant false and don't read this field.
	 */
	public static boolean isDebuggable = false;
	public static void InitDefaultPrefs(Context context) {
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static class Log {
		public static void i(String x, String str) {
			if(isDebuggable) {
				android.util.Log.i(x, str);
			}
		}
		public static void d(String x, String str) {
			if(isDebuggable) {
				android.util.Log.d(x, str);
			}
		}
		public static void e(String x, String str) {
			if(isDebuggable) {
				android.util.Log.e(x, str);
			}
		}
	}

	public static boolean isDebuggable(Context context) {
		return isDebuggable();
	}

	public static boolean isDebuggable() {
		return false;
	}

	/**
	 * Builds a flat key/value array holding the single pair storeCode and its value as a decimal
	 * string; mainContext must already be set.
	 */
	public static String[] getGlobalParam() {
		ArrayList<String> paramArrayList = new ArrayList<String>();
		paramArrayList.add("storeCode");
		paramArrayList.add(String.valueOf(KleeConstants.IAB.getStoreCode(mainContext)));
		return paramArrayList.toArray(new String[0]);
	}

	//タイトルバーを隠す
	public static void HideTitleBar(Activity cn)
	{
		// requestWindowFeature must run before the activity's content view is set, or Android
		// throws.
		cn.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	//スクリーンをON OFFする
	public static void EnableKeepScreen(Activity cn)
	{
		Log.i("Belrolix", "EnableKeepScreen");
		// The flag stays on the window until DisableKeepScreen clears it, and it only keeps the
		// screen on while this window is visible.
		cn.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	public static void DisableKeepScreen(Activity cn)
	{
		Log.i("Belrolix", "DisableKeepScreen");
		cn.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//Full Screen
	public static void EnableFullScreen(Activity cn)
	{
		Log.i("Belrolix", "EnableFullScreen");
		cn.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	public static void DisableFullScreen(Activity cn)
	{
		Log.i("Belrolix", "DisableFullScreen");
		cn.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static void OpenGallery(Activity cn, int CONTENT_PICK_REQUEST_CODE)
	{
		Log.i("Belrolix", "OpenGallery");
		// The chooser's pick comes back through the activity's onActivityResult under the given
		// request code.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		cn.startActivityForResult(Intent.createChooser(intent, "Select Picture"), CONTENT_PICK_REQUEST_CODE);
	}
	
	// Camera呼び出し
	public static Uri OpenCamera(Activity cn, int CAMERA_RESULT_REQUEST_CODE)
	{
		Log.i("Belrolix", "Util::OpenCamera");
		// The name is the current time in milliseconds plus .jpg, and it is used only as the
		// MediaStore title.
		final String filename = String.valueOf(System.currentTimeMillis())+ ".jpg";

		// 機能に渡すための画像ファイル名を準備
		final ContentValues values = new ContentValues(); 
		values.put(MediaStore.Images.Media.TITLE,  filename); 
		values.put(MediaStore.Images.Media.MIME_TYPE,  "image/jpeg");

		// Inserting first creates an empty external image entry, and the camera app writes the
		// photo into its URI via EXTRA_OUTPUT. The caller keeps the returned URI to read the shot
		// in onActivityResult, and gets null when the insert failed and no camera was started.
		final Uri imageURI = cn.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// カメラ画像を保存先を設定
		if(null != imageURI){
			final Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
			
	        cn.startActivityForResult(intent, CAMERA_RESULT_REQUEST_CODE);
	        
		}else{
			Log.i("Belrolix", "External content uri getting failed.");
		}
		return imageURI;
	}
	
	//ExecptionHandle
	public static void PrintAllStackTrace(Throwable e)
	{
		// Logs the throwable's toString, then one line per stack frame. Causes are not walked, and
		// nothing shows unless isDebuggable is true.
		Log.e("Belrolix", e.toString());
		
		StackTraceElement[] stack = e.getStackTrace();
		for ( StackTraceElement stackTraceElement : stack){
			Log.e("Belrolix", stackTraceElement.toString());
		}
	}
	
	public static void log_heap_info(String func_name)
	{
		long mHeap_native_alloc = Debug.getNativeHeapAllocatedSize();
		long mHeap_native_free = Debug.getNativeHeapFreeSize();
		long mHeap_native_size = Debug.getNativeHeapSize();
		// Byte counts are divided by 1024 with truncation, so 1,536,000 bytes shows as 1500K.
		Util.Log.i("Belrolix", func_name + ": native=" + (mHeap_native_size/1024) + "K, alloc=" + (mHeap_native_alloc/1024) + "K, free=" + (mHeap_native_free/1024) + "K");
	}
	
	//ストレージのチェック
	public static void InternalStorageCheck(int m, Context cn, final Runnable callback)
	{
		// Runs callback either at once or after the user closes a warning dialog. m is the
		// threshold in megabytes, and cn must be able to show a dialog, normally an Activity.
		Log.i("Belrolix", "InternalStorageCheck");
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes on the data partition divided by 1048576 (bytes per MiB), truncated. For
		// example, 4096-byte blocks × 25600 available gives 104857600 bytes, which is 100, so m =
		// 200 shows the dialog.
		long freespace_permg = (blockSize * availableBlocks) / 1048576;
		
		Log.i("Belrolix", "Available storage size : " + freespace_permg + "MB");
		
		// チェック処理
		if (freespace_permg<m) {
			Log.i("Belrolix", "Notice.\n Internal storage almost full.");

			
			// はいボタンのリスナ
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            //Yes button clicked
			        	callback.run();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			        	callback.run();
			            break;
			        }
			    }
			};

			// ダイアログ表示
			AlertDialog.Builder builder = new AlertDialog.Builder(cn);
			builder.setMessage(R.string.storage_message);
			builder.setPositiveButton(R.string.storage_positive, dialogClickListener);
			// Only the button goes on to the callback, so back or an outside touch may not dismiss it.
			builder.setCancelable(false);
			builder.show();
        // チェック処理がOKだったときは処理へ
		}else{
			callback.run();
		}
	}

	public static void CopyResource(Context fsa, String newResourcePath)
	{
		// Copies each top-level asset entry whose name contains a dot to newResourcePath + name.
		// The path is joined directly, so it needs a trailing separator, e.g. "/data/res/" +
		// "a.png". An existing file is overwritten.
		Log.i("Belrolix", "CopyResource");
		try {
			AssetManager am = fsa.getResources().getAssets();
			String[] assets = am.list("");
			
			//バッファサイズ
			int BUFF_SIZE = 1024 * 1024;
			// One 1 MiB buffer is reused for every file, and len holds each read's byte count so
			// only that many bytes are written.
			byte[] buff = new byte[BUFF_SIZE];
			
			int len = 0;
			for(String assetName : assets) {
				InputStream  sis = null;
				OutputStream dos = null;
				try {
					//アセットフォルダ直下にフォルダが存在する可能性があるため、".".indexOfを除外判定に使う
					if(assetName.indexOf(".") != -1){
						Util.Log.i("Belrolix", assetName );
						
						sis = new BufferedInputStream(am.open( assetName ));
						
						String newAssetPath = newResourcePath + assetName;
						File newAssetFile = new File(newAssetPath);
						dos = new BufferedOutputStream(new FileOutputStream( newAssetFile));
						while(-1 != (len = sis.read(buff))){
							dos.write(buff, 0, len);
						}
					}
				}catch( Throwable  e ){
					// A failing asset is logged and skipped, and the loop goes on to the next
					// entry.
					Util.Log.e("Error", e.toString());
				}finally{
					if(dos != null){
						dos.close();
					}
					if(sis != null){
						sis.close();
					}
				}
				
			}
		}catch( Throwable  e ){
			Util.Log.e("Error", e.toString());
		}
		System.gc();		
	}
	
	public static void ReceiveTouchEvent(MotionEvent event)
	{
		// Touches are dropped until FullscreenActivity reports it has been initialized once.
		// Coordinates are truncated to int before they reach Native.
		if(FullscreenActivity.IsOnceinitialized() == true){
			int action = event.getAction();
			int x,y;
			int len = event.getPointerCount();
			
			// Multi touch対応
			switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				x = (int)event.getX(event.getActionIndex());
				y = (int)event.getY(event.getActionIndex());
				Native.TouchDown(x, y);
				break;
			case MotionEvent.ACTION_UP:
				x = (int)event.getX(event.getActionIndex());
				y = (int)event.getY(event.getActionIndex());
				Native.TouchUp(x, y);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				x = (int)event.getX(event.getActionIndex());
				y = (int)event.getY(event.getActionIndex());
				Native.TouchDown(x, y);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				x = (int)event.getX(event.getActionIndex());
				y = (int)event.getY(event.getActionIndex());
				Native.TouchUp(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// A move event carries every active pointer, so each one is forwarded. Native gets
				// only positions in index order, with no pointer id.
				for(int i = 0; i < len; i++){
					x = (int)event.getX(i);
					y = (int)event.getY(i);
					Native.TouchMove(x, y);
				}
				break;
			}
		}
	}

	public static void OpenURL(String url,  Context context)
	{
		try {
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. Any failure,
			// such as no app handling the URI, is logged and swallowed.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}catch( Throwable  e ){
			Util.Log.e("Belrolix", e.toString());
		}
	}
	
	public static Uri GetToRAWPath(Context context, String file) {
		// ファイル名の拡張子（.以降）を外す
		int idx = file.lastIndexOf(".");
		String s = file.substring(0, idx);
		Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + s);
		Util.Log.i("Belrolix", "android.resource://" + context.getPackageName() + "/raw/" + s);
		return path;
	}
	
	///////////////////////////////////////////////
	static private Queue<RunCommand> eventQueue = new LinkedList<RunCommand>();
	/**
	 * Drains the queue that ReceivedEvent fills, running each deferred Browser::Open or
	 * Camera::Capture command with the caller's handler and context, in arrival order.
	 */
	public static void RunEvent(Handler handler, Context context){
		while(!eventQueue.isEmpty()){
			RunCommand cmd = eventQueue.poll();
			cmd.run(context, handler);
		}
	}
	
	///////////////////////////////////////////////
	//イベント受信
	public static void ReceivedEvent(String key, String value)
	{
		Util.Log.i("+++Callback+++", key + ":" + value);
		// Keys have the form kind::method, so "Keyboard::Create" gives kind Keyboard and method
		// Create. A key with fewer than two parts is logged and ignored.
		String tokens[] = key.split("::");
		if(tokens.length < 2){
			Util.Log.d("Belrolix", "Command error.\n");
		}else{
			String kind = tokens[0];
			String method = tokens[1];
			if(kind.equals("Keyboard")){
				
				RE_Keyboard(method, value);
				
			}else if(kind.equals("SoundPlayer")){
				
				// SoundPlayer keys are matched whole, so the method token goes unused. value is a
				// file path for the per-track commands and a parameter string for the volume ones.
				if(key.equals("SoundPlayer::PlayBGM")) {
					Util.Log.i("Belrolix", "PlayBGM : " + value);
					playBGM(value);
				}else
				if(key.equals("SoundPlayer::StopBGM")) {
					Util.Log.i("Belrolix", "StopBGM : " + value);
					stopBGM(value);
				}else
				if(key.equals("SoundPlayer::StopAllBGM")) {
					Util.Log.i("Belrolix", "StopAllBGM");
					stopAllBGM();
				}else
				if(key.equals("SoundPlayer::PauseAllBGM")) {
					Util.Log.i("Belrolix", "PauseAllBGM");
					for (MediaPlayerEx e : MediaPlayers.values()) {
						if(e != null && e.isPlaying()) {
							e.pause();
						}
					}
				}else
				if(key.equals("SoundPlayer::OnPauseBGM")) {
					Util.Log.i("Belrolix", "OnPauseBGM");
					for (MediaPlayerEx e : MediaPlayers.values()) {
						// OnPause also holds back a start that still waits for preparation.
						if(e != null) {
							e.OnPause();
						}
					}		
				}else
				if(key.equals("SoundPlayer::OnResumeBGM")) {
					Util.Log.i("Belrolix", "OnResumeBGM");
					for (MediaPlayerEx e : MediaPlayers.values()) {
						// Only players that were playing when OnPause ran are resumed, so tracks
						// stopped before the pause stay silent.
						if(e != null && e.isPlayedBeforeOnPause()) {
							e.OnResume();
						}
					}		
				}else
				if(key.equals("SoundPlayer::RegisterBGM")) {
					Util.Log.i("Belrolix", "Register");
					registerBGM(value);
				}else
				if(key.equals("SoundPlayer::ReleaseBGM")) {
					Util.Log.i("Belrolix", "Release");
					// ReleaseBGM removes the key, so a later PlayBGM for that path is ignored
					// until RegisterBGM adds it again. StopBGM, by contrast, keeps the key.
					MediaPlayerEx e = MediaPlayers.remove(value);
					releaseMediaPlayer(e);
				}else
				if(key.equals("SoundPlayer::AllReleaseBGM")) {
					Util.Log.i("Belrolix", "AllRelease");
					for (MediaPlayerEx e : MediaPlayers.values()) {
						releaseMediaPlayer(e);
					}
					// Clearing after the loop keeps the map unchanged while it is iterated.
					MediaPlayers.clear();
				}else
				if(key.equals("SoundPlayer::VolumeBGM")) {
					Util.Log.i("Belrolix", "VolumeBGM:" + value);
					// value looks like bgm=/path/a.ogg&vol=0.5. A missing or bad vol becomes 0.0f,
					// and an unknown bgm path finds no player, so nothing changes.
					Map<String, String> params = BuildStringToParameter(value);
					float volume = RE_GetParamFloat(params, "vol");
					String bgm = RE_GetParamStr(params, "bgm");
					Util.Log.i("Belrolix", "VolumeBGM: bgm=" + bgm + ", volume=" + volume);
					MediaPlayerEx player = MediaPlayers.get(bgm);
					setVolumeMediaPlayer(player, volume);
				}else
				if(key.equals("SoundPlayer::AllVolumeBGM")) {
					Util.Log.i("Belrolix", "AllVolumeBGM:" + value);
					Map<String, String> params = BuildStringToParameter(value);
					float volume = RE_GetParamFloat(params, "vol");
					Util.Log.i("Belrolix", "AllVolumeBGM:" + volume);
					for (MediaPlayerEx e : MediaPlayers.values()) {
						setVolumeMediaPlayer(e, volume);
					}		
				}
				
			
			}else if(key.equals("Browser::Open")){
			 Util.Log.i("Belrolix", "Open Browser : " + value);
			 // Browser and camera requests aren't run here; they wait in eventQueue until RunEvent
			 // posts them to a handler. Any other key falls through and is ignored.
			 eventQueue.offer(new OpenBrowserCommand(value));
			 
			}else if(key.equals("Camera::Capture")){
			 eventQueue.offer(new CameraCaptureCommand(value));
			}
		}
	}
	///////////////////////////////////////////////
	
	//BGM用MediaPlayerの登録先(ファイルパス→プレイヤー)
	private static Map<String, MediaPlayerEx>MediaPlayers = new HashMap<String, MediaPlayerEx>();

	//登録
	protected static MediaPlayerEx registerBGM(String filepath)
	{
		// MediaPlayers maps file paths to players, and a null value means a stopped track that
		// playBGM rebuilds. Here the file opens on the caller's thread, while setDataSource and
		// prepareAsync run on a new thread, so the player is stored and returned before
		// preparation finishes.
		MediaPlayerEx mp = null;
		FileInputStream fs = null;
		try {
 	    	mp = new MediaPlayerEx();
 	        File file = new File(filepath);
 	        // Opening here makes a missing file fail on the caller's thread: the player is
 	        // released, nothing is stored, and null is returned.
 	        fs = new FileInputStream(file);
 	        FileDescriptor fd = fs.getFD();
			// 非同期処理にする
 	        final MediaPlayerEx capturedPlayer = mp;
 	        final FileInputStream capturedStream = fs;
 	        new Thread(new Runnable(){
 	        	@Override
 	        	public void run(){
 		 	        try {
 		 	        	capturedPlayer.setDataSource(fd);
 		 	        	capturedPlayer.prepareAsync();
						capturedPlayer.setLooping(true);
 		 	        } catch (Throwable e) {
						Util.Log.e("SoundEvent", filepath);
						Util.Log.e("SoundEvent", e.toString());
 		 	        } finally {
 		 	        	try {
 			 	        	if(capturedStream != null) {
								capturedStream.close();
 			 	        	}
 						} catch (IOException e) {
							e.printStackTrace();
 						}
 		 	        }
 	        	}
 	        }).start();
 	        // ストリームのクローズはスレッド側で行う
 	        fs = null;
 	        MediaPlayers.put(filepath, mp);
 		} catch (Throwable e) {
			Util.Log.e("SoundEvent", filepath);
			Util.Log.e("SoundEvent", e.toString());
 			if(mp != null) {
 				mp.release();
 				mp = null;
 			}
 		} finally {
 			// fs was cleared after start(), so this finally closes the stream only when the thread
 			// was never started.
 			try {
 	 	        if(fs != null) {
					fs.close();
 	 	        }
 			} catch (IOException e) {
				e.printStackTrace();
 			}
 		}
 		return mp;
	}
	
	//BGMを再生
	protected static void playBGM(String filepath)
	{
		// Check if already registerd.
		if(MediaPlayers.containsKey(filepath)){
			// Confirmed that already registerd.
			MediaPlayerEx mp = MediaPlayers.get(filepath);
			// Only paths already in the map are played. A null value left by stopBGM is rebuilt
			// from the file, while an unknown path is ignored.
			if(mp == null) {
				//If MediaPlayer is nothing, then regist sound data.
				mp = registerBGM(filepath);
			}
			if(mp != null) {
				//Run.
				mp.start();
			}
		}
	}
	//停止
	protected static void stopBGM(String filepath)
	{
		// Releases the player but keeps the key with a null value, so a later PlayBGM for the same
		// path registers it again from the file.
		stopMediaPlayer(MediaPlayers.get(filepath));
		MediaPlayers.put(filepath, null);
	}
	
	protected static void stopAllBGM()
	{
		// setValue changes entries in place without altering the map's structure, so the iterator
		// stays valid while each player is released.
		Iterator<Map.Entry<String, MediaPlayerEx>> it = MediaPlayers.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, MediaPlayerEx> e = it.next();
			stopMediaPlayer(e.getValue());
			e.setValue(null);
		}
	}
	
	protected static void stopMediaPlayer(MediaPlayerEx mp)
	{
		// Stopping is done by releasing, so a stopped player can't be restarted; playBGM builds a
		// fresh one.
		releaseMediaPlayer(mp);
	}
	
	protected static void releaseMediaPlayer(MediaPlayerEx mp)
	{
		if(mp != null) {
			mp.release();
		}
	}
	
	//音量設定
	protected static void setVolumeMediaPlayer(MediaPlayerEx mp, float vol)
	{
		// The null check lets callers pass a map lookup for an unknown path straight in.
		if(mp != null) {
			//第一引数が左、第二引数が右のスピーカの音量設定
			mp.setVolume(vol, vol);
		}
	}

	//ブレイクする
	public static void debugBreak(int id) {
		Util.Log.i("-BREAK-", "debugBreak hit: " + id);
	}
	//ブレイクする
	public static void debugBreak(String str) {
		Util.Log.i("-BREAK-", "debugBreak hit: " + str);
	}


	//パラメータ文字列(a=1&b=2)をMapへ変換
	public static Map<String, String> BuildStringToParameter(String str_params)
	{
		Map<String, String> map_params = new HashMap<String, String>();
		
		// For example, "a=1&b=2" gives {a=1, b=2}, "a" maps a to null, "a=1=2" keeps only the 1,
		// and a repeated key keeps its last value. Nothing is URL-decoded, and a null input
		// throws.
		String[] args = str_params.split("&");
		for(int i=0; i<args.length; i++){
			String[] arg_split = args[i].split("=");
			String key = arg_split[0];
			map_params.put(key, (arg_split.length>=2 ? arg_split[1] : null));
		}	
		return map_params;
	}
	
	public static void RE_Keyboard(String method, String value)
	{
		String str_params;
		String msg;
		
		// The first space splits value: the a=1&b=2 parameters come before it and free text after
		// it. "ID=3&x=10 Hello there" gives msg "Hello there", and with no space msg is empty.
		int param_last_idx = value.indexOf(' ');
		if(param_last_idx < 0) {
			str_params = value;
			msg = "";
		}
		else {
			str_params = value.substring(0, param_last_idx);
			msg = value.substring(param_last_idx+1, value.length());
		}

		Map<String, String> params = BuildStringToParameter(str_params);

		// Unknown method names match no branch and are ignored.
		if(method.equals("Create")){
			RE_KeyboardCreate(params, msg);
		}
		else if(method.equals("SetTextSize")){
			RE_KeyboardSetTextSize(params);
		}
		else if(method.equals("SetMsg")){
			RE_KeyboardSetMsg(params, msg);
		}
		else if(method.equals("SetHint")){
			RE_KeyboardSetHint(params, msg);
		}
		else if(method.equals("Focus")){
			RE_KeyboardFocus(params);
		}
		else if(method.equals("Unfocus")){
			RE_KeyboardUnfocus(params);
		}
		else if(method.equals("Release")){
			RE_KeyboardRelease(params, msg);
		}
	}
	public static int RE_Keyboard_GetParamID(Map<String, String> params)
	{
		return RE_GetParamInt(params, "ID");
	}
	public static int RE_GetParamInt(Map<String, String> params, String param_name)
	{
		// A missing parameter, a null name, or text that isn't a base-10 int all yield 0, so
		// callers can't tell 0 from absence.
		int param = 0;
		if(param_name != null){
			String s_param = params.get(param_name);
			if(s_param != null){
				// int
				try{
					param = Integer.parseInt(s_param);
				}catch(NumberFormatException e){
					String err_msg = e.getMessage();
					Util.Log.e("Belrolix", "RE_GetParamInt: NumberFormatException: " + (err_msg != null ? err_msg : "no err_msg" ));
				}
			}
		}
		return param;
	}
	public static String RE_GetParamStr(Map<String, String> params, String param_name)
	{
		String param = null;
		if(param_name != null){
			param = params.get(param_name);
		}
		return param;
	}
	public static float RE_GetParamFloat(Map<String, String> params, String param_name)
	{
		// Same fallback as the int version: "0.5" gives 0.5f, while a missing value or "loud"
		// gives 0.0f, and the bad text is logged.
		float param = 0.0f;
		if(param_name != null){
			String s_param = params.get(param_name);
			if(s_param != null){
				// float
				try{
					param = Float.parseFloat(s_param);
				}catch(NumberFormatException e){
					String err_msg = e.getMessage();
					Util.Log.e("Belrolix", "RE_GetParamFloat: NumberFormatException: " + (err_msg != null ? err_msg : "no err_msg" ));
				}
			}
		}
		return param;
	}
	
	public static void RE_KeyboardCreate(Map<String, String> params, String msg)
	{
		Util.Log.i("Belrolix", "RE_KeyboardCreate");
		// Parameters are parsed and the activity is captured on the calling thread, and
		// addEditText then runs on mainHandler's thread. With no activity or handler, the request
		// is dropped.
		final FullscreenActivity activity = mainActivity;
		final String msg_final = msg;
		
		if(activity != null && mainHandler != null){
			final int x = RE_GetParamInt(params, "x");
			final int y = RE_GetParamInt(params, "y");
			final int w = RE_GetParamInt(params, "w");
			final int h = RE_GetParamInt(params, "h");
			final int id = RE_Keyboard_GetParamID(params);
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.addEditText(id, x, y, w, h, msg_final);
				}
			});
		}
	}
	public static void RE_KeyboardSetTextSize(Map<String, String> params)
	{
		Util.Log.i("Belrolix", "RE_KeyboardSetTextSize");
		final FullscreenActivity activity = mainActivity;
		
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			final int size = RE_GetParamInt(params, "size");
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.setEditTextSize(id, size);
				}
			});
		}
	}
	public static void RE_KeyboardSetMsg(Map<String, String> params, String msg)
	{
		Util.Log.i("Belrolix", "RE_KeyboardSetMsg");
		final FullscreenActivity activity = mainActivity;
		final String msg_final = msg;
		
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.setEditTextMsg(id, msg_final);
				}
			});
		}
	}
	public static void RE_KeyboardSetHint(Map<String, String> params, String msg)
	{
		Util.Log.i("Belrolix", "RE_KeyboardSetHint");
		final FullscreenActivity activity = mainActivity;
		final String msg_final = msg;
		
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.setEditTextHint(id, msg_final);
				}
			});
		}
	}
	public static void RE_KeyboardFocus(Map<String, String> params)
	{
		Util.Log.i("Belrolix", "RE_KeyboardFocus");
		final FullscreenActivity activity = mainActivity;
		
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			// InputMode is passed through as raw text and is null when absent.
			final String inputMode = RE_GetParamStr(params, "InputMode");
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.focusEditText(id, inputMode);
				}
			});
		}
	}
	public static void RE_KeyboardUnfocus(Map<String, String> params)
	{
		Util.Log.i("Belrolix", "RE_KeyboardUnfocus");
		final FullscreenActivity activity = mainActivity;
		
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.unfocusEditText(id);
				}
			});
		}
	}
	
	public static void RE_KeyboardRelease(Map<String, String> params, String msg)
	{
		Util.Log.i("Belrolix", "RE_KeyboardRelease");
		
		final FullscreenActivity activity = mainActivity;
		if(activity != null && mainHandler != null){
			final int id = RE_Keyboard_GetParamID(params);
			// msg is the text after the first space in the Release command.
			final String msg_final = msg;
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.delEditText(id, msg_final);
				}
			});
		}
	}
	
	public static String GetUUIDString()
	{
		// Each call returns a fresh random (version 4) UUID string.
		return UUID.randomUUID().toString();
	}

	
	//--------------------
	private static MyTimerTask mRenderRequestTask = null;
	/**
	 * At most one timer and task exist at a time, and both are null while no render timer runs.
	 */
	private static Timer mRenderRequestTimer = null;
	
	/**
	 * Native callbacks that report billing results. ptrNativeListener hands back the opaque native
	 * pointer that came with the query.
	 */
	public static native void native_OnFinishedInAppPurchase(int result, String receiptString);
	public static native void native_OnFinishedConsume(int result);
	public static native void native_OnFinishedGetSkuDetails(long ptrNativeListener, String[] skuDetails, int dataStride);
	
	protected static class MyQueryProductListener extends OpenIABUtil.QueryProductListener {

		private long ptrNativeListener = 0;
		public MyQueryProductListener(long _ptrNativeListener){
			ptrNativeListener = _ptrNativeListener;
		}
		@Override
		protected void onFinish(IabResult result, Inventory inv) {

			// A failed query, a null inventory or an inventory with no SKUs is reported as a null
			// array with stride 0.
			if(!result.isSuccess() || inv == null || inv.getSkuMap().keySet().size() <= 0) {
				synchronized(Util.mDrawFrameSync){
					native_OnFinishedGetSkuDetails(ptrNativeListener, null, 0);
				}
				return;
			}

			ArrayList<String> resultList = new ArrayList<>();
			// Records are taken from OpenIABUtil's SKU detail list, not from inv.
			List<SkuDetails> skuDetailsList = OpenIABUtil.getSkuDetailsList();
			int dataStride = 0;
			for(SkuDetails skuDetails : skuDetailsList) {
				String purchasedJSONStringWithSig = "";
				if(OpenIABUtil.hasPurchase(skuDetails.getSku())) {
					Purchase ownedPurchase = OpenIABUtil.getPurchase(skuDetails.getSku());
					if(ownedPurchase != null) {
						// An owned product's receipt is its original JSON and signature joined by
						// a newline. Unowned products get an empty string in that slot.
						purchasedJSONStringWithSig = ownedPurchase.getOriginalJson() + "\n" + ownedPurchase.getSignature();
						Util.Log.i("-IAB-", "owned purchase found: " + purchasedJSONStringWithSig);
					}
				}
				resultList.add(skuDetails.getSku());                                                                    // SKU
				resultList.add(KleeConstants.IAB.processProductName(mainContext.getApplicationContext(), skuDetails.getTitle()));    // 製品名
				resultList.add(skuDetails.getDescription());                                                            // 詳細
				resultList.add(skuDetails.getPrice());                                                                  // 価格
				resultList.add(purchasedJSONStringWithSig);                                                             // 購入済みレシート
				// Each product adds five strings, so two products give a 10-element array with
				// SKU, title, description, price and receipt at offsets 0 to 4 of each record.
				// With an empty list the stride stays 0.
				dataStride = 5;
				Util.Log.i("-Product-", skuDetails.toString());
				Util.Log.i("-Product-", "purchasedJSONStringWithSig: " + purchasedJSONStringWithSig);
			}
			synchronized(Util.mDrawFrameSync){
				native_OnFinishedGetSkuDetails(ptrNativeListener, resultList.toArray(new String[0]), dataStride);
			}
		}
	}

	public static void cpp_InAppBilling_QueryProducts(long ptrNativeObj, long ptrNativeListener, String[] productIDs) {
		Util.Log.i("-Product-", "cpp_InAppBilling_QueryProducts: " + productIDs.length);
		// When queryProducts returns false, failure is reported to native here; otherwise the
		// result arrives through MyQueryProductListener.
		if(OpenIABUtil.queryProducts(productIDs, new MyQueryProductListener(ptrNativeListener)) == false) {
			synchronized(Util.mDrawFrameSync){
				native_OnFinishedGetSkuDetails(ptrNativeListener, null, 0);
			}
		}
	}

	protected static class MyPurchaseListener extends OpenIABUtil.PurchaseListener {
		@Override
		protected void onFinish(IabResult result, Purchase purchase) {
			// Success needs both a successful result and a non-null purchase. Response -1005 maps
			// to user-cancelled, and every other failure maps to the generic error.
			if(result.isSuccess()
			&& purchase != null) {
				String receiptString = KleeConstants.IAB.buildReceipt(purchase.getOriginalJson(), purchase.getSignature());
				synchronized(Util.mDrawFrameSync){
					native_OnFinishedInAppPurchase(KleeConstants.IAB.BILLING_RESPONSE_RESULT_OK, receiptString);
				}
				return;
			}
			int returnResult = KleeConstants.IAB.BILLING_RESPONSE_RESULT_ERROR;
			switch(result.getResponse()) {
				case -1005:
					returnResult = KleeConstants.IAB.BILLING_RESPONSE_RESULT_USER_CANCELED;
					break;
			}
			synchronized(Util.mDrawFrameSync){
				native_OnFinishedInAppPurchase(returnResult, null);
			}
		}
	}

	/**
	 * Recharge results from the external framework are ignored here.
	 */
	static MilelixRechargeListener RunupRechListener = new MilelixRechargeListener() {
		@Override
		public void onRecharge(int nKind) {
			// nothing to do.
		}
	};

	public static void cpp_InAppBilling_RequestPurchase(long ptrNativeObj, long ptrNativeListener, String productID) {
		Util.Log.i("-IAB-", "cpp_InAppBilling_RequestPurchase : " + productID);
		// 台湾版パッケージの場合
		if(FullscreenActivity.thisPackageName != null
		&& (FullscreenActivity.thisPackageName.equals("jp.co.norvaren.DevkleeTaiwan") || FullscreenActivity.thisPackageName.equals("jp.co.norvaren.kleeTaiwan"))){
			// For the two package names checked above, native is told the purchase was
			// user-cancelled before the external recharge flow starts, so this path hands native
			// no success result.
			native_OnFinishedInAppPurchase(KleeConstants.IAB.BILLING_RESPONSE_RESULT_USER_CANCELED, null);
			Funmilyframework.register_recharge_listener(RunupRechListener); // 購入実行
			Funmilyframework.Recharge(productID, mainActivity);
			return;
		}

		// A false return from requestPurchase is reported as an error at once; otherwise
		// MyPurchaseListener reports later.
		if(OpenIABUtil.requestPurchase(FullscreenActivity.mFSA, productID, KleeConstants.Intent.IN_APP_PURCHASE_REQ, new MyPurchaseListener()) == false) {
			synchronized(Util.mDrawFrameSync){
				native_OnFinishedInAppPurchase(KleeConstants.IAB.BILLING_RESPONSE_RESULT_ERROR, null);
			}
		}
	}

	public static void cpp_InAppBilling_RequestConsume(String receiptString) {
		Util.Log.i("-IAB-", "cpp_InAppBilling_RequestConsume : " + receiptString);
		StringBuffer jsonSB = new StringBuffer();
		// parseReceipt fills jsonSB with the receipt's JSON, and its productId names what to
		// consume. A bad receipt, a JSON error or a refused request all fall through to an
		// immediate error.
		if(KleeConstants.IAB.parseReceipt(receiptString, jsonSB, null) == true) {
			try {
				JSONObject json = new JSONObject(jsonSB.toString());
				final String productID = json.getString("productId");
				Util.Log.i("-IAB-", "consumeRequest : " + productID);
				if(OpenIABUtil.requestConsume(productID, new MyConsumeListener()) == true) {
					return;
				}
			}catch(JSONException e){
			}
		}
		synchronized(Util.mDrawFrameSync){
			native_OnFinishedConsume(KleeConstants.IAB.BILLING_RESPONSE_RESULT_ERROR);
		}
	}

	protected static class MyConsumeListener extends OpenIABUtil.ConsumeListener {
		@Override
		protected void onFinish(IabResult result, Purchase purchase) {
			// Only the result's success decides the code; the purchase object is not inspected.
			int returnResult = KleeConstants.IAB.BILLING_RESPONSE_RESULT_ERROR;
			if(result.isSuccess()) {
				returnResult = KleeConstants.IAB.BILLING_RESPONSE_RESULT_OK;
			}
			synchronized(Util.mDrawFrameSync){
				native_OnFinishedConsume(returnResult);
			}
		}
	}

	public static void cpp_InitMobileAppTracker(boolean isExistingUser) {
		// Runs only for the Google Play store code and only once, since an existing tracker
		// instance ends the call.
		if(KleeConstants.IAB.getStoreCode(mainContext) != KleeConstants.IAB.STORECODE_GOOGLE_PLAY) {
			Util.Log.i("MAT", "MAT not available.");
			return;
		}
		if(MobileAppTracker.getInstance() != null) {
			Util.Log.i("MAT", "MAT already exists.");
			return;
		}
		Util.Log.i("MAT", "start MAT initialize");
		// Initialize the MAT SDK
		MobileAppTracker.init(mainContext, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");

		final MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
		if(isExistingUser == true) {
			mobileAppTracker.setExistingUser(true);
		}

		// retrieve google advertising id and android id
		// The advertising-ID lookup blocks, so it runs off the caller's thread. When Play services
		// fail, the Android ID is used instead.
		new Thread(new Runnable(){
			@Override
			public void run(){
				Util.Log.i("MAT", "run MAT thread.");
				try {
					// getAdvertisingIdInfo blocks
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainContext);
					mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
					Util.Log.i("MAT", "MAT done.");
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e ) {
					// Unable to connect to Google Play Services
					mobileAppTracker.setAndroidId(Settings.Secure.getString(mainContext.getContentResolver(), Settings.Secure.ANDROID_ID));
				}
			}
		}).start();

		// The ID thread isn't joined, so the tracker is resumed while the advertising ID may still
		// be unset. mainActivity must be non-null here.
		mainActivity.resumeMobileAppTracker();
		Util.Log.i("MAT", "MAT initialized.");
	}
		
	public static void setTextToClipboard(String str) {
		// mCBManager must be assigned before this is called.
		mCBManager.setText(str);
	}

	public static String getVersionName() {
		// Stays empty when the package info can't be found.
		String version = "";
		PackageManager pm = mainContext.getPackageManager();

		PackageInfo packageInfo = null;
		try {
			// バージョン名(versionName)を取得
			packageInfo = pm.getPackageInfo(mainContext.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("Klee", "getVersionName: " + version);
		return version;
	}

	//--------------------
	public static boolean startRenderRequestTimerTask(GLSurfaceView glView)
	{
		boolean isSuccess = false;
		// Only a call made while no timer exists schedules work, and later calls return false.
		// Timer(true) runs on a daemon thread, and the task fires at once, then every
		// RENDER_INTERVAL_MILLISECONDS.
		if(mRenderRequestTimer == null){
			mRenderRequestTimer = new Timer(true);
			mRenderRequestTask = new MyTimerTask();
			mRenderRequestTask.setView(glView);
			mRenderRequestTimer.schedule(mRenderRequestTask, 0, KleeConstants.Render.RENDER_INTERVAL_MILLISECONDS);
			isSuccess = true;
		}
		return isSuccess;
	}
	public static boolean endRenderRequestTimerTask()
	{
		boolean isSuccess = false;
		if(mRenderRequestTimer != null){
			// A cancelled Timer can't take new tasks, so both fields are cleared and the next
			// start creates fresh ones. This returns false when nothing was running.
			mRenderRequestTimer.cancel();
			mRenderRequestTask.resetView();
			mRenderRequestTimer = null;
			mRenderRequestTask = null;
			isSuccess = true;
		}
		return isSuccess;
	}
	
	//GLSurfaceのCreate
	public static GLSurfaceViewEx CreateSurface(Context fsa, Handler handler, int width, int height, String resourcepath, String assetsOutputPath, String libpath, int ver)
	{
		Util.Log.i("Belrolix", "GLSurfaceView CreateSurface Version " + ver);
		// バージョンによる分岐
		if(ver == 1){
			Util.Log.i("Belrolix", "Use BelrolixSDK1.x Siva");
		}else if(ver == 2){
			Util.Log.i("Belrolix", "Use BelrolixSDK2.x Brahmaa");
		}
		
		GLSurfaceViewEx glview = new GLSurfaceViewEx(fsa, ver);
		
		RendererEx renderer = glview.mRenderer;
		// The settings are written straight into the renderer that the view created.
		renderer.context=fsa;
		renderer.handler=handler;
		renderer.width=width;
		renderer.height=height;
		renderer.resourcepath=resourcepath;
		renderer.assetsCopyPath = assetsOutputPath;
		renderer.libpath=libpath;
		
		Util.Log.i("Belrolix", "Created buffer");
		
 		return glview;
	}
	public static native void native_OnOrientationEvent();
	public static void SetOrientationRotate(boolean bRotate){
		FullscreenActivity activity = mainActivity;
		if(activity != null && mainHandler != null){
			// The orientation change runs on mainHandler's thread, and the log line runs right
			// after posting, not after the change is applied. Nothing happens while mainActivity
			// or mainHandler is null.
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.setOrientationRotate(bRotate);
				}
			});
			Util.Log.i("Belrolix", "Util.SetOrientationRotate: " + bRotate);
		}
	}
	public static void SetOrientation(int orientation){
		FullscreenActivity activity = mainActivity;
		if(activity != null && mainHandler != null){
			mainHandler.post(new Runnable(){
				@Override
				public void run(){
					activity.setOrientation(orientation);
				}
			});
			Util.Log.i("Belrolix", "Util.SetOrientation: " + orientation);
		}
	}
}
