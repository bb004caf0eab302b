/*
 * Static helpers that forward game actions to Funmilyframework: character creation, choosing the
 * active server and opening the member web page. Some return int flags instead of booleans:
 * isFirstLoginMilelix and IsThirdParty each give 0 or 1. Choosing a server also shows the SDK's
 * floating main button, sized by screen density through ScreenSize. The static ISSHOW flag makes
 * that button appear at most once while it stays true. The static size fields are overwritten from
 * a density table before each show attempt.
 */
package hk.com.milelix.klee;

import android.util.DisplayMetrics;
import android.util.Log;

import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import jp.allanor.kleelib.FullscreenActivity;

import net.belrolix.lib.Util;

public class MilelixSDK_JNI {

	// Whether the main button has been shown
	public static boolean ISSHOW =false;
	/**
	 * Default size, kept when the screen density matches no entry in the size table.
	 */
	private static int normal_btn_width = 200;
	private static int normal_btn_height = 200;
	
	/**
	 * UIID goes to the SDK unchanged; worldId is only written to the log.
	 */
	public static void executeCreateCharacter(String characterName, String UIID, int worldId){
		Log.e("test","#########CREATE executeCreateChracter Start");
		Funmilyframework.CreateCharacter(Util.mainActivity, characterName, UIID);
		Log.e("test","#########CREATE OK");
		Log.e("test","#########PARAMATER::"+characterName+":"+UIID+":"+String.valueOf(worldId));
	}
	
	/**
	 * Converts the numeric user id to decimal text, e.g. 1042 becomes "1042", before the same SDK
	 * call.
	 */
	public static void executeCreateCharacter(String characterName, int UserId, int worldId){
		Log.e("test","#########CREATE executeCreateChracter Start");
		String User_ID = Integer.toString(UserId);
		Funmilyframework.CreateCharacter(Util.mainActivity, characterName, User_ID);
		Log.e("test","#########CREATE OK");
		Log.e("test","#########PARAMATER::"+characterName+":"+User_ID+":"+String.valueOf(worldId));
	}
	
	/**
	 * The flag runs opposite to the SDK boolean: 0 means first login and 1 means a returning user.
	 */
	public static int isFirstLoginMilelix(){
		int result = 1;
		if (Funmilyframework.isFirstLogin()){
			System.out.println("------------------------------------------------ : " + FParame._LoginData.get("first_active"));
			result= 0;
		}
		return result;
	}
	/**
	 * Returns the id LoginActivity stored after a verified login, or null if none happened in this
	 * process.
	 */
	public static String getMilelixId(){
		Log.e("test2","#########GET MILELIX ID:"+Util.milelixId);
		return Util.milelixId;
	}
	
	/**
	 * Returns 1 only for that exact package name; a null or different name gives 0.
	 */
	public static int IsThirdParty(){
		int result = 0;
		if (FullscreenActivity.thisPackageName!=null && FullscreenActivity.thisPackageName.equals("jp.co.norvaren.kleeTaiwan.thirdparty")){
			result = 1;
		}
		return result;
	}
	
	public static void CallMilelixMemberWeb(){
		// Uses FullscreenActivity.Kenji_activity, whereas character creation and the server id use
		// Util.mainActivity.
		Funmilyframework.OpenMemberWeb(FullscreenActivity.Kenji_activity);
	}
	
	/**
	 * The world id is sent as decimal text, e.g. 3 becomes "3". The main button is then requested.
	 */
	public static void executeSetActionServerId(int worldId){
		Funmilyframework.SetActionServerId(Util.mainActivity, String.valueOf(worldId));
		ShowMainButton();
	}
	
	
    public static void ShowMainButton(){
        boolean isCanMove = true;
        // Sizes are recomputed on every call, even when the button is already showing.
        XinitializeBtnSize();
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 100;
        // Once ISSHOW is true, later calls skip the SDK call entirely; it is public, so other code
        // can reset it.
        if ( !ISSHOW ){
        	ISSHOW =  true;
        	// Every table entry sets equal width and height, so passing height before width gives
        	// the same button.
        	Funmilyframework.MainButton(FullscreenActivity.Kenji_activity,
        									isCanMove, normal_btn_height,
											normal_btn_width,
											paddingLeft,
											paddingTop,
											paddingRight,
											paddingBottom );
        }
    }
	
	  /**
	   * A larger size table than XinitializeBtnSize, e.g. 136 against 82 at DENSITY_HIGH (240
	   * dpi).
	   */
	  private static void initializeBtnSize(){
	    ScreenSize screenSize = ScreenSize.getInstance(Util.mainActivity);
	    int dpi = screenSize.getDensityDpi();
	    System.out.println("----------------------------DPI------------------- : " + String.valueOf(dpi));
	    switch (dpi) {
		case DisplayMetrics.DENSITY_LOW:
		    normal_btn_width = 68; normal_btn_height = 68;
		    break;
		case DisplayMetrics.DENSITY_MEDIUM:
		    normal_btn_width = 90; normal_btn_height = 90;
		    break;
		case DisplayMetrics.DENSITY_TV:
		    normal_btn_width = 120; normal_btn_height = 120;
		    break;
		case DisplayMetrics.DENSITY_HIGH:
		    normal_btn_width = 136; normal_btn_height = 136;
		    break;
		case DisplayMetrics.DENSITY_XHIGH:
		    normal_btn_width = 180; normal_btn_height = 180;
		    break;
		case DisplayMetrics.DENSITY_XXHIGH:
		    normal_btn_width = 220; normal_btn_height = 220;
		    break;
		case 680:
		    normal_btn_width = 360; normal_btn_height = 360;
		    break;
	    }
	  }
	  private static void XinitializeBtnSize(){
		  ScreenSize screenSize = ScreenSize.getInstance(Util.mainActivity);
		  int dpi = screenSize.getDensityDpi();
		  System.out.println("----------------------------DPI------------------- : " + String.valueOf(dpi));
		  // For example, a 320 dpi (DENSITY_XHIGH) screen gives 100×100. Any unlisted density,
		  // such as 400, keeps the last size set, which starts at 200.
		  switch (dpi) {
			case DisplayMetrics.DENSITY_LOW:
			    normal_btn_width = 40; normal_btn_height = 40;
			    break;
			case DisplayMetrics.DENSITY_MEDIUM:
			    normal_btn_width = 56; normal_btn_height = 56;
			    break;
			case DisplayMetrics.DENSITY_TV:
			    normal_btn_width = 72; normal_btn_height = 72;
			    break;
			case DisplayMetrics.DENSITY_HIGH:
			    normal_btn_width = 82; normal_btn_height = 82;
			    break;
			case DisplayMetrics.DENSITY_XHIGH:
			    normal_btn_width = 100; normal_btn_height = 100;
			    break;
			case DisplayMetrics.DENSITY_XXHIGH:
			    normal_btn_width = 180; normal_btn_height = 180;
			    break;
			case 680:
			    normal_btn_width = 200; normal_btn_height = 200;
			    break;
		  }
	  }
	  
	  
	  
	  
}
