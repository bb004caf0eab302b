/*
 * A fullscreen host activity that loads a native app library, stacks a GL surface, a font surface
 * view and a linear layout in one frame layout, and connects the native side to billing, push,
 * tracking and login SDKs. onCreate loads the native library, publishes this instance and its
 * context in static fields, copies assets under the files directory and builds the views. onStart
 * sets up billing and push, onResume registers the battery receiver and resumes GL rendering,
 * onStop queues Native.Done on the GL thread and finishes, and onDestroy kills the process. Native
 * code drives text input through id-keyed EditText entries held in two static maps: addEditText
 * registers one, focusEditText attaches it to the linear layout, unfocusEditText detaches it and
 * delEditText drops it from both maps.
 */
package jp.allanor.kleelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deploygate.sdk.DeployGate;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.main.Funmilyframework;
import com.mobileapptracker.MobileAppTracker;
import com.mobiroo.host.drm.MobirooDrm;

import hk.com.milelix.klee.MilelixSDK_JNI;
import hk.com.milelix.klee.LoginActivity;

import it.partytrack.sdk.Track;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import jp.co.norvaren.util.OpenIABUtil;

import net.belrolix.lib.GCMUtil;
import net.belrolix.lib.Native;
import net.belrolix.lib.SurfaceViewUIFont;
import net.belrolix.lib.Util;

public class FullscreenActivity extends Activity {
	private final static String myTAG = "-FSA-";
    /**
     * Passed to Util.CreateSurface as the OpenGL ES version for the GL surface.
     */
    private static final int GLESVERSION = 2;
    private FrameLayout frameLayout;
    private GLSurfaceView mGLView;
	private SurfaceView mViewUIFont;
	private LinearLayout layoutLinear;

	/**
	 * Set in onCreate right after Native.LoadApp has run and cleared in onStop; read through
	 * IsNativeLoaded.
	 */
	private static boolean isNativeLoaded = false;
	/**
	 * Cleared in onStop; nothing in this class calls setOnceinitialized, so it is set only through
	 * that public setter.
	 */
	private static boolean isOnceinitialized = false;
	
	/**
	 * Created in initialize on the thread that runs onCreate, so it posts to the main looper; it
	 * is also published as Util.mainHandler and handed to Util.CreateSurface.
	 */
	public Handler mainHandler;
	
    /**
     * Non-null only between startPollingOrientation and endPollingOrientation.
     */
    private Timer mPollingOrientationTimer = null;
    private PollingOrientationTask mPollingOrientationTask = null;
    /**
     * Subfolder of the files directory that Util.CopyResource fills in onCreate.
     */
    private static final String assetsCopyDirName = "orgrsrc";

    /**
     * The app's private files directory with a trailing slash; the asset copy path is built on it.
     */
    private String getResourcePath() {
    	return getFilesDir().getPath() + "/";
    }

    /**
     * Sibling "lib/" folder of the files directory, passed to Native.LoadApp before super.onCreate
     * and later to Util.CreateSurface.
     */
    public String getLibPath() {
    	return getFilesDir().getParent() + "/lib/";
    }
    
    private String getAssetsCopyPath() {
    	return getResourcePath() + assetsCopyDirName + "/";
    }

    /**
     * Sends the whole task to the background rather than finishing it; returns false when no
     * instance is registered, that is before onCreate or after onDestroy.
     */
    public static boolean endApp() {
    	boolean isSuccess = false;
    	if(mFSA != null) {
    		isSuccess = mFSA.moveTaskToBack(true);
    	}
        return isSuccess;
    }
    
    /**
     * Display size is read once here, so the GL surface starts fixed at, for example, 1280x720
     * until onConfigurationChanged resizes it. Child order sets stacking: GL surface at index 0 at
     * the bottom, the font surface above it, and the linear layout on top for EditTexts.
     * setContentView replaces the start layout shown by onCreate.
     */
    protected void startApplication() {
		Context ctx = getApplicationContext();

        WindowManager windowmanager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);  
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();

        mGLView = Util.CreateSurface(ctx, mainHandler, width, height, getResourcePath(), getAssetsCopyPath(), getLibPath(), GLESVERSION);
        mGLView.getHolder().setFixedSize(width, height);
        // The value has a zero alpha byte, so the colour is fully transparent.
        mGLView.setBackgroundColor(0xffffff);

        frameLayout = new FrameLayout(ctx);	
        frameLayout.addView(mGLView,0);

        mViewUIFont = new SurfaceViewUIFont(ctx);
        frameLayout.addView(mViewUIFont);
        
        layoutLinear = new LinearLayout(ctx);
        frameLayout.addView(layoutLinear);
        
        setContentView(frameLayout);
    }


    @Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.i("Belrolix", "onActivityResult reqCode, resultCode: " + requestCode + ", " + resultCode);
		// Every result goes to the Milelix SDK first. Request code IN_APP_PURCHASE_REQ is also passed to OpenIAB.
		Funmilyframework.SdkActivityResult(requestCode, resultCode, data);
		
	    // Only the purchase request code gets this second handler; every other code has already
	    // gone only to the SDK above.
	    switch(requestCode) {
		    case KleeConstants.Intent.IN_APP_PURCHASE_REQ:
				if(!OpenIABUtil.handleActivityResult(requestCode, resultCode, data)) {
					Log.i("-IAB-", "!! NOT handled openIAB !!");
				} else {
					Log.i("-IAB-", "handled openIAB");
				}
		  		break;
		}
	}

	/** 初期化処理 */
    private void initialize(){
    	// Must run before any EditText call, because the maps are created here; as they are
    	// static, a new instance replaces them and drops entries from an earlier one.
    	mainHandler = new Handler();

    	// Util's static fields are how the rest of the library reaches this activity, its context,
    	// looper and handler.
    	Util.mainActivity = this;
    	Util.mainContext = getApplicationContext();
    	Util.mainLooper = Looper.getMainLooper();
    	Util.mainHandler = mainHandler;
	    Util.isDebuggable = Util.isDebuggable(this);
    	
	    //
	    // Local Variables
	    //
	    mapEditText_Params = new HashMap<Integer, EditText_Params>();
	    mapEditTextToID = new HashMap<EditText, Integer>();

	    //
	    // Setup App.
	    //
		Util.EnableFullScreen(this);
		Util.EnableKeepScreen(this);
		Util.HideTitleBar(this);
		Util.InitDefaultPrefs(getApplicationContext());
	}
	
    /** 画面の向きを指定する */
    public void setOrientation(int requestedAppOrientation) {
    	Util.Log.i("ori", "setOri:" + requestedAppOrientation);
    	// 0 requests sensor landscape; any other value, such as 1, requests sensor portrait.
    	setRequestedOrientation(requestedAppOrientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** 画面が回転できるかを設定する */
    public void setOrientationRotate(boolean bAllowChangeOrientation) {
    	Util.Log.i("ori", "allowOri:" + bAllowChangeOrientation);
        // Allowing rotation starts the 500 ms polling task and lets the sensor choose any
        // orientation.
        if(bAllowChangeOrientation) {
            startPollingOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
        	// Locking stops polling. Only a free-sensor request is narrowed, to the sensor variant
        	// of the current orientation: held landscape gives SENSOR_LANDSCAPE. Any other
        	// requested orientation stays as it is.
        	endPollingOrientation();
        	int requestedOrientation = getRequestedOrientation();
        	if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            	Resources resources = getResources();    
                Configuration config = resources.getConfiguration();
                setRequestedOrientation(config.orientation == Configuration.ORIENTATION_LANDSCAPE
	                                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        	}
        }
    }
    
	//
	// EditText
	//
	private static Map<Integer, EditText_Params> mapEditText_Params;
	private static Map<EditText, Integer> mapEditTextToID;

	/**
	 * x and y become the left and top margins, and w and h the layout width and height, when
	 * focusEditText attaches the EditText.
	 */
	private static class EditText_Params {
		EditText et;
		int x, y, w, h;
	}
	
	/**
	 * Returns null when the map does not exist yet, the id is unknown or the entry holds no
	 * EditText.
	 */
	protected EditText_Params getEditText_Params(int id) {
		EditText_Params ret = null;
		if(mapEditText_Params != null) {
			EditText_Params et_params = mapEditText_Params.get(id);
			if((et_params != null) && (et_params.et != null)) {
				ret = et_params;
			}
		} else {
			Util.Log.e("Belrolix", "getEditText_Params: map not exist.\n");
		}
		return ret;
	}

	protected EditText getEditText(int id) {
		EditText ret = null;
		EditText_Params et_params = getEditText_Params(id);
		if((et_params != null) && (et_params.et != null)) {
			ret = et_params.et;
		}
		return ret;
	}

	public void setEditTextSize(int id, int size) {
		Util.Log.i("Belrolix", "setEditTextSize: id=" + id + ", size=" + size );
		EditText et = getEditText(id);
		if(et != null) {
			// Points are 1/72 inch, so size 12 gives 12 pt. focusEditText sets 12 sp each time it
			// attaches the view, which replaces a size set here earlier.
			et.setTextSize(TypedValue.COMPLEX_UNIT_PT, size);
		}
	}

	public void setEditTextMsg(int id, String msg) {
		Util.Log.i("Belrolix", "setEditTextMsg: id=" + id + ", msg=\"" + msg + "\"" );
		EditText et = getEditText(id);
		if(et != null) {
			// The caret is moved to the end of the new text.
			et.setText(msg);
			et.setSelection(msg.length());
		}
	}

	public void setEditTextHint(int id, String msg) {
		Util.Log.i("Belrolix", "setEditTextHint: id=" + id + ", msg=\"" + msg + "\"" );
		EditText et = getEditText(id);
		if(et != null) {
			et.setHint(msg);
		}
	}
	
	/**
	 * The EditText is only built and registered here; it appears on screen when focusEditText
	 * attaches it.
	 */
	public void addEditText(int id, int x, int y, int w, int h, String msg) {
		String initialText = "TEXTEDIT";

	    Util.Log.i("-KB-", "addEditText: id=" + id + ", x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ", msg=\"" + initialText + "\"" );

		Context ctx = getApplicationContext();
		EditText et = new EditText(ctx);

		// One visible line.
		et.setMaxLines(1);
		et.setTextColor(Color.WHITE);					// Text Color
		et.setBackgroundColor(Color.TRANSPARENT);			// Background Color(transparent)
		et.setPadding(0,0,0,0);

		et.setText(initialText);
		et.setSelection(initialText.length());

		// NO_EXTRACT_UI stops the keyboard from opening its full-screen editor in landscape;
		// IME_NULL is zero and adds no flag.
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |EditorInfo.IME_NULL);

		// see TextView.java
		et.setOnEditorActionListener(
			new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					String str = v.getText().toString();
					int uniqueId = mapEditTextToID.get(v);

					Util.Log.i("Belrolix", "onEditorAction: str=" + str + ", actionId=" + actionId + ", uniqueId=" + uniqueId + ", event=" + (event != null ? event.toString() : "null"));
					Native.OnEditorAction(str, actionId, uniqueId);

					// true: 入力完了で確定 / false: Enterを押しても改行するだけで確定しない
					return false;	
				}
		});

		// see View.java
		et.setOnFocusChangeListener( 
			new View.OnFocusChangeListener() {
		        // Gaining focus forces the soft keyboard open and losing it hides it, so the
		        // requestFocus in focusEditText brings the keyboard up.
		        public void onFocusChange ( View v, boolean hasFocus ) {
		            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            if(hasFocus) {	// FocusをGetした場合
		            	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		            } else {		// FocusをLostした場合
		            	imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		            }
		        }
		    }
		);

		// Fixed Japanese Input Issue 
		class TextEditListener implements TextWatcher {
			/**
			 * The length is taken in beforeTextChanged, the string there only before the first
			 * change. afterTextChanged compares against the string and refreshes it only when a
			 * confirmed change is sent.
			 */
			int currentLength = 0;
			/**
			 * Id sent to native with each confirmed string.
			 */
			int currentTextId;
			String currentStr;
			TextEditListener(int id) {
				currentTextId = id;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 文字数保持
				currentLength = s.toString().length();
				// The watcher is added after the initial setText, so the seed is the text present
				// at the first later change, not at construction.
				if (currentStr == null) currentStr = s.toString();
			}

			/**
			 * Deletions never reach native. When the text got shorter, the stored length and
			 * string keep their old values. Text equal to the last confirmed string stops at the
			 * equality check, but composed text committed unchanged is confirmed.
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// Spannableな変更を除外するために文字数が増えていないと比較
				if (s.toString().length() < currentLength) {
					return;
				}
				// 文字列が同じなら無視
				if (currentStr.equals(s.toString())) {
					return;
				}

				// 入力中(未確定)か判定
				boolean unfixed = false;
				// Spans of every type are scanned, and the loop keeps going after a composing span
				// is found.
				for (Object obj : s.getSpans(0, s.length(), Object.class)) {
					// A span flagged SPAN_COMPOSING marks the text as still being composed by the
					// input method. Such text is not sent to native until every such span
					// is gone.
					if ((s.getSpanFlags(obj) & Spanned.SPAN_COMPOSING) != 0) {
						unfixed = true;
					}
				}
				// １文字ずつのEnterキー押下による確定挙動させない
				// (TextView.setOnEditorActionListenerを追加しているのと同時に定義
				if (!unfixed) {
					Util.Log.i("Belrolix", "afterTextChanged: current=" + currentStr + ", after=\"" + s.toString() + "\"");
					// Length and string are updated only when native is told, so they track the
					// last confirmed text.
					currentLength = s.toString().length();
					currentStr = s.toString();
					Native.OnEditorConfirm(s.toString(), currentTextId);
			    }
			}
		}
		// Each EditText gets its own watcher, bound to the id it was created with.
		et.addTextChangedListener(new TextEditListener(id));

		EditText_Params et_params = new EditText_Params();
		et_params.et = et;
		et_params.x = x;
		et_params.y = y;
		et_params.w = w;
		et_params.h = h;

		// When initialize has not run, the EditText is built but never registered, so no later
		// call can reach it.
		if((mapEditText_Params != null) && (mapEditTextToID != null)) {
			mapEditText_Params.put(id, et_params);
			mapEditTextToID.put(et, id);
		} else {
			Util.Log.e("Belrolix", "addEditText: map not exist.\n");
		}
	}
	
	/**
	 * The input type is applied on every call. When the view is detached, whether first added or
	 * removed by unfocusEditText, it is reattached with a 12 sp text size and its stored
	 * rectangle. LinearLayout defaults to horizontal, so a second attached EditText is placed
	 * after the first and its x margin counts from there.
	 */
	public void focusEditText(int id, String inputMode) {
		Util.Log.i("Belrolix", "focusEditText: id=" + id );
		EditText_Params et_params = getEditText_Params(id);
		if((et_params != null) && (et_params.et != null) && (frameLayout != null)) {
			EditText et = et_params.et;

			setEditTextInputType(et, inputMode);
			
			if(et.getParent() == null) {
				try {
					et.setTextSize(12);
					
					LinearLayout.LayoutParams layout_params =
						new LinearLayout.LayoutParams(et_params.w, et_params.h);

					layout_params.setMargins(et_params.x, et_params.y, 0,0);
					layoutLinear.addView(et, layout_params);
					// Gaining focus runs the focus listener, which opens the keyboard.
					et.requestFocus();
				}
				catch(Exception e) {
					Util.Log.e("Belrolix", e.getMessage() );
				}
			} else {
				et.requestFocus();
			}
		}
	}
	
	/**
	 * Mode names are case sensitive; null or any other string leaves TYPE_NULL. The filter is
	 * added only for "Alphabet" and nothing here clears it, so it stays in place when the same
	 * EditText is later focused with another mode.
	 */
	private static void setEditTextInputType(EditText et, String inputMode){
		int input_type = InputType.TYPE_NULL;
		if(inputMode == null) {
			Util.Log.i("Belrolix", "translateInputType: null string.\n");
		} else if(inputMode.equals("Word")) {
			input_type = InputType.TYPE_CLASS_TEXT;
		} else if(inputMode.equals("Password")) {
			input_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if(inputMode.equals("Alphabet")) {
			input_type = InputType.TYPE_CLASS_TEXT;

			et.setFilters(new InputFilter[] { makeAlphabetInputFilter() });
		} else if(inputMode.equals("URL")) {
			input_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if(inputMode.equals("EMail")) {
			input_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if(inputMode.equals("Number")) {
			input_type = InputType.TYPE_CLASS_NUMBER;
		}
		et.setInputType(input_type);
	}
	
	/**
	 * Keeps characters that Character.isLetter accepts in any script, plus space characters, and
	 * drops the rest. Returning null accepts the input unchanged. Example: "a1 b" is replaced by
	 * "a b".
	 */
	private static InputFilter makeAlphabetInputFilter(){
	    return new InputFilter(){
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        	boolean bConv = true;
	            StringBuilder builder = new StringBuilder(end - start);

	        	for(int i = start; i < end; i++){
	        		char c = source.charAt(i);
                    if(Character.isLetter(c) || Character.isSpaceChar(c)) {
                        builder.append(c);
                    } else {
                    	bConv = false;
                    }
	        	}
	        	
	        	if(bConv){
	        		// アルファベット以外がなければそのまま
	        		return null;
	        	}
	        	
	    		// アルファベット以外があるので変換後の文字列を返す
                if(source instanceof Spanned) {
                    SpannableString sp = new SpannableString(builder);
                    // Spans from the source, starting at start and as long as the kept text, are
                    // copied onto the new text at offset 0.
                    TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                    return sp;
                } else {
                    return builder;
                }
	        }
	    };
	}

	public void unfocusEditText(int id) {
		Util.Log.i("Belrolix", "unfocusEditText: id=" + id );
		EditText et = getEditText(id);
		if(et != null) {
			unfocusEditTextInternal(et);
		} else {
			Util.Log.e("Belrolix", "unfocusEditText: map not exist.\n");
		}
	}
	
	/**
	 * The EditText stays in both maps, so a later focusEditText attaches it again with its current
	 * text.
	 */
	protected void unfocusEditTextInternal(EditText et) {
		if((layoutLinear != null) && (et.getParent() != null)) {
			try {
				layoutLinear.removeView(et);
			}
			catch(Exception e) {
				Util.Log.e("Belrolix", e.getMessage() );
			}
		}
	}
	
	/**
	 * A non-null msg replaces the text before the view is detached, which passes through the text
	 * watcher first. The id entry is removed even when it held no EditText.
	 */
	public void delEditText(int id, String msg) {
		Util.Log.i("Belrolix", "delEditText: id=" + id + ", msg="+ msg );
		if((mapEditText_Params != null) && (mapEditTextToID != null)) {
			EditText_Params et_params = mapEditText_Params.get(id);
			if((et_params != null) && (et_params.et != null)) {
				EditText et = et_params.et;
				if(msg != null) {
					et.setText(msg);
				}
				unfocusEditTextInternal(et);
				mapEditTextToID.remove(et);
			}
			mapEditText_Params.remove(id);
		} else {
			Util.Log.e("Belrolix", "unfocusEditText: map not exist.\n");
		}
	}
	
	/**
	 * Debuggable builds skip the check, and a failed check is only logged, so the activity keeps
	 * running. It runs in onCreate and again on every onResume for that store code.
	 */
	void validateMobiroo(Activity activity) {
	    // never validate, if debuggable
	    if(Util.isDebuggable())
	    	return;

	    try {
	        MobirooDrm.validateActivity(this);
	    } catch(MobirooDrm.MobirooStoreNotFoundException e) {
	         Log.e("mobiroo", "MobirooStoreNotFoundException: " + e);
	    } catch(MobirooDrm.MobirooException e) {
	    	 Log.e("mobiroo", "MobirooException: " + e);
	    }	    
	}

	
    /**
     * Native.LoadApp comes before super.onCreate. The static instance and context come before the
     * store code lookup, and initialize comes before any view work. The asset folder is created
     * and filled before startApplication hands its path to the surface.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i(myTAG, "onCreate");
    	Util.log_heap_info("onCreate");
    	
    	//
    	// very very early call native part.
    	//
    	Native.LoadApp(getLibPath());
    	
        super.onCreate(savedInstanceState);
	    
    	//
    	// Setup Log.
    	//
	    Log.i("Belrolix", " "); 
	    Log.i("Belrolix", "######################################");
	    Log.i("Belrolix", "Start Application " + this.getClass().getName() + " @ " + Calendar.getInstance().getTime().toString());
	    Log.i("Belrolix", "######################################");
	    Log.i("Belrolix", " ");

	    mFSA = this;
	    mApplicationContext = getApplicationContext();
	    
	    mStoreCode = KleeConstants.IAB.getStoreCode(mApplicationContext);
	    Util.mCBManager = (ClipboardManager)mApplicationContext.getSystemService(Context.CLIPBOARD_SERVICE);

	    setNativeLoaded();

	    if (mStoreCode == KleeConstants.IAB.STORECODE_SBM_MOBIROO) {
		    validateMobiroo(this);
	    }
	    
    	initialize();
    	
		//layout setup
        setContentView(R.layout.start);
        
        //asset dump
        final String assets_copy_path = getAssetsCopyPath();
        File dir = new File(assets_copy_path);
        dir.mkdir();
        Util.CopyResource(this, assets_copy_path);
    	
    	startApplication();
    	if(!DeployGate.isInitialized()){
    	    // 初期化
    	    DeployGate.install(getApplication());
    	 }
    	// Tracking starts after the views exist, with a fixed key argument.
    	Track.start(this.mApplicationContext,0,"YOUR_PARTYTRACK_APP_KEY");
    	
    	Util.log_heap_info("onCreate");
    	// The static activity must be set before SetPackageNameName, which reads it.
    	Kenji_activity = this;
		SetPackageNameName();//パッケージネーム名保存
		Funmilyframework.register_system_Listener(RunupListener);//Funmilyログイン用
		// Starts false; onConfigurationChanged forwards changes to the login screen only while
		// this is true.
		MilelixSDK_JNI.ISSHOW = false;//Funmilyログイン画面が表示されているかの判定フラグ。
    }

    /**
     * Works with hysteresis. Once isWarn is true, one dialog is shown and the flag stops further
     * dialogs until isCancelWarn is true, which clears the flag and dismisses any open dialog.
     * Example: level 15 of scale 100 gives 0.15. A scale of 0 skips the update, since the float
     * division would give NaN or infinity.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				if(scale != 0) {
					float per = level / scale;
					if(FullscreenActivity.isNotifiedBatteryWarning) {
						if(KleeConstants.Battery.isCancelWarn(per)) {
							FullscreenActivity.isNotifiedBatteryWarning = false;
							if(FullscreenActivity.batteryAlertDialog != null) {
								FullscreenActivity.batteryAlertDialog.dismiss();
								FullscreenActivity.batteryAlertDialog = null;
							}
						}
					} else if(KleeConstants.Battery.isWarn(per)) {
						FullscreenActivity.isNotifiedBatteryWarning = true;

						// Either button clears the static dialog reference, but the warning flag
						// stays set, so no new dialog appears until the level recovers. The
						// negative button sends the task to the background.
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
							        	// nothing to do
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
							        	FullscreenActivity.endApp();
										break;
						        }
						        FullscreenActivity.batteryAlertDialog = null;
						    }
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);
						// The threshold is cast to int, so the percentage in the message has no
						// fraction.
						builder.setMessage(getString(R.string.battery_message_pre) + (int) KleeConstants.Battery.getWarningThresholdPercent() + getString(R.string.battery_message_post));
						builder.setPositiveButton(R.string.battery_positive, dialogClickListener);
						builder.setNegativeButton(R.string.battery_negative, dialogClickListener);
						FullscreenActivity.batteryAlertDialog = builder.show();
					}
				}
			}
		}
    };

    /**
     * Chooses the OpenIAB key set by store code: Korea, Taiwan or the default. onStop undoes both
     * this setup and the push setup.
     */
    @Override  
	protected void onStart() {
        Util.log_heap_info("onStart");
	     super.onStart();

	     //
	     // IAB Setup
	     //
	     OpenIABUtil.setDebuggable(Util.isDebuggable());
	     if(mStoreCode == KleeConstants.IAB.STORECODE_GOOGLE_PLAY_KOREA) {
	    	 OpenIABUtil.setup(this, KleeConstants.IAB.OPENIAB_STOREKEYS_KOREA);
	     } else if(mStoreCode == KleeConstants.IAB.STORECODE_GOOGLE_PLAY_TAIWAN) {
	    	 OpenIABUtil.setup(this, KleeConstants.IAB.OPENIAB_STOREKEYS_TAIWAN);
	     } else {
	    	 OpenIABUtil.setup(this, KleeConstants.IAB.OPENIAB_STOREKEYS);
	     }
	     
	     //
	     // GCM Setup
	     //
	     GCMUtil.setup(this);
	     
         Util.log_heap_info("onStart");
	 }
  
    @Override  
    protected void onPause() {
    	Log.i(myTAG, "onPause");
        Util.log_heap_info("onPause");
    	
        super.onPause();
        if(mGLView != null) {
	        mGLView.onPause();
        }
        // Pairs with the registration in onResume.
        unregisterReceiver(batteryReceiver);
        // Ends the render timer that onResume starts.
        Util.endRenderRequestTimerTask();
        Util.log_heap_info("onPause");
    }  
	    
    @Override  
    protected void onResume() {  
    	super.onResume(); 	    	

    	Log.i(myTAG, "onResume");
        Util.log_heap_info("onResume");
    	
        resumeMobileAppTracker();

        if (mStoreCode == KleeConstants.IAB.STORECODE_SBM_MOBIROO) {
	        validateMobiroo(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, intentFilter);
        
        if(mGLView != null) {
	        Util.Log.i("Belrolix", "onResume: mGLView exist.");
	        mGLView.onResume();
        }
        // The timer drives rendering in place of calls to requestRender.
        Util.startRenderRequestTimerTask(mGLView);	// use requestRender alternative
        
        Util.log_heap_info("onResume");
	}
    
    /**
     * Native.Done is queued onto the GL thread so it runs with the GL context, and it runs only
     * when the surface exists. finish then ends the activity on every stop, so returning from the
     * background goes through onCreate again.
     */
    @Override
    protected void onStop() {
    	Log.i(myTAG, "onStop");
        Util.log_heap_info("onStop");
    	
    	super.onStop();
        endPollingOrientation();
        clrOnceinitialized();
        clrNativeLoaded();
        GCMUtil.cleanup();
        OpenIABUtil.cleanup();
        
        //
        // nativeをStopする処理をqueueに入れる。
        //
    	if(mGLView != null) {
	    	mGLView.queueEvent( new Runnable() {
		        @Override
		        public void run() {
	            	Native.Done();
	            }
	        } );
    	}
    	
    	Util.DisableKeepScreen(this);
    	
    	finish();
    	
        Util.log_heap_info("onStop");
    }
    
    /**
     * Killing the process discards the native library and all static state, so the next launch
     * starts from a fresh process.
     */
    @Override
    protected void onDestroy() {
    	Log.i(myTAG, "onDestroy");
    	Util.log_heap_info("onDestroy");
    	
    	Util.DisableKeepScreen(this);
    	super.onDestroy();
        
        //
        // 解放ずみなので、nullにしておく。
        //
        frameLayout.removeView(mViewUIFont);
        mViewUIFont = null;

        mFSA = null;
        
        Util.log_heap_info("onDestroy");

        android.os.Process.killProcess(android.os.Process.myPid());
    }

/**
 * Current instance, set in onCreate and cleared in onDestroy; endApp and the static layout helpers
 * go through it.
 */
public static FullscreenActivity mFSA;
/**
 * Read in onCreate; selects the Mobiroo check and the OpenIAB key set.
 */
public static int mStoreCode;

	public static Context mApplicationContext;

	/**
	 * Shows the package name, version name, version code and store code. If the package lookup
	 * fails, the stack trace is printed and no dialog is shown.
	 */
	public void startDialog() {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), PackageManager.GET_ACTIVITIES);
			adBuilder.setTitle(getPackageName()+":"+packInfo.versionName+"("+packInfo.versionCode+")");
			adBuilder.setMessage("storeCode:"+KleeConstants.IAB.getStoreCode(this));
			adBuilder.setCancelable(true);
			adBuilder.create().show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Back is ignored in debuggable builds; otherwise the default handling applies.
	 */
	@Override
	public void onBackPressed() {
		if(!Util.isDebuggable()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onLowMemory() {
	    Util.Log.i("FullscreenActivity", "onLowMemory");
	    Util.log_heap_info("onLowMemory");
	    super.onLowMemory();
		// Only a hint to the collector after the framework callback.
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Resizes the frame layout and fixes the GL surface to the new display size, for example
	 * 1280x720 becoming 720x1280 after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The Milelix login screen is told about the change before super, and only while it is
		// showing.
		if(MilelixSDK_JNI.ISSHOW){
			Funmilyframework.onMButtonActConfigurationChanged(newConfig);/// fanmilyログイン画面の設置
		}
		super.onConfigurationChanged(newConfig);
		
		WindowManager windowmanager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		
		if(frameLayout != null) {
			frameLayout.setLayoutParams(params);
		}
		if(mGLView != null) {
			mGLView.getHolder().setFixedSize(width, height);
		}
	}
    
    /**
     * Both helpers act on the current instance's layout, so they need onCreate to have run and
     * onDestroy not to have cleared mFSA.
     */
    public static void addViewToLinearLayout(View v) {
    	mFSA.layoutLinear.addView(v);
	}

    public static void removeViewFromLinearLayout(View v) {
    	mFSA.layoutLinear.removeView(v);
	}
   
    public static synchronized boolean IsNativeLoaded() {
    	return(isNativeLoaded);
    }
	
    protected synchronized void setNativeLoaded() {
    	isNativeLoaded = true;
    }
	
    protected synchronized void clrNativeLoaded() {
    	isNativeLoaded = false;
    }

    public static synchronized boolean IsOnceinitialized() {
    	return(isOnceinitialized);
    }
	
    public synchronized void setOnceinitialized() {
    	isOnceinitialized = true;
    }
	
    public synchronized void clrOnceinitialized() {
    	isOnceinitialized = false;
    }

    /**
     * Cancels any running timer first, so only one exists. The current rotation is recorded before
     * the task first runs, at once and then every 500 ms on the Timer's thread.
     */
    void startPollingOrientation() {
    	endPollingOrientation();
    	
    	mPollingOrientationTimer = new Timer();
    	mPollingOrientationTask = new PollingOrientationTask();
    	mPollingOrientationTask.setup(this);
    	mPollingOrientationTask.markCurrentDisplayRotation();
    	mPollingOrientationTimer.schedule(mPollingOrientationTask, 0, 500 );
  	}
    
    /**
     * Safe to call with no timer; a cancelled timer runs no further tasks.
     */
    void endPollingOrientation() {
    	if( mPollingOrientationTimer != null ) {
    		mPollingOrientationTimer.cancel();
    	}
    	mPollingOrientationTimer = null;
		mPollingOrientationTask = null;
  	}

    /**
     * On each resume the referral sources are set and a session is measured; a missing instance is
     * only logged.
     */
    public void resumeMobileAppTracker() {
        MobileAppTracker mat = MobileAppTracker.getInstance();
		if(mat == null) {
			Util.Log.i("MAT", "resumeMAT: MAT not available" );
		} else {
			mat.setReferralSources(this);
			mat.measureSession();
			Util.Log.i("MAT", "resumeMAT: MAT resume." );
		}
    }
    
    /////////////////////////////////////////////////////////////////////
    /*
	* FUMILYSDKログイン用
	*/
     MilelixSystemListener RunupListener = new MilelixSystemListener() {
    			
    	// Errors are dropped without logging.
    	@Override
    	public void onError(String errorString) {
    	    }
    			
    	@Override
    	public void onLogOut()
    	{
    		// The login screen is started before this activity finishes. The open id is cleared so
    		// that it shows the SDK's login screen.
    		LoginActivity.open_id = null;
    		Intent intent = new Intent(FullscreenActivity.this,LoginActivity.class);
    		startActivity(intent);
    		System.gc();
    		finish();
    	}
    };

    	 /**
    	  * Set in onCreate just before SetPackageNameName reads it.
    	  */
    	 public static Activity Kenji_activity = null;

	public static String thisPackageName = null;
    	/**
    	 * The package info lookup must succeed before the name is stored. Any exception is
    	 * swallowed and leaves thisPackageName unchanged, null on first use.
    	 */
    	public static void SetPackageNameName(){
    	//現在動かしているアプリのパッケージネーム取得　 
    				try {
    					Kenji_activity.getPackageManager().getPackageInfo(Kenji_activity.getApplication().getPackageName(), 0);
    					thisPackageName = Kenji_activity.getPackageName();
    				}catch (Exception e) {
    			}
    }

	/**
	 * Static, so the flag and dialog are shared by every instance in the process until it is
	 * killed.
	 */
	private static boolean isNotifiedBatteryWarning = false;
	private static AlertDialog batteryAlertDialog = null;
}
