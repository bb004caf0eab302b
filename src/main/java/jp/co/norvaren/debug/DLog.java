package jp.co.norvaren.debug;

import android.util.Log;

/**
 * <pre>
 * android.util.Log と同じインターフェースを持つサンプルクラス
 * OpenIABUtil で使用するログを他のログライブラリに置き換えるために使用する
 * 方法：
 * 1. OpenIABUtil.setLogObj( DLog sub_class instance );
 * 参照：http://developer.android.com/reference/android/util/Log.html
 * </pre>
 */
public class DLog {
	/**
	 * Each method forwards unchanged to android.util.Log; subclasses override these to send
	 * OpenIABUtil output elsewhere.
	 */
	public void i ( String tag, String message ) {
		Log.i( tag, message );
	}
	
	public void d ( String tag, String message ) {
		Log.d( tag, message );
	}
	
	public void w ( String tag, String message ) {
		Log.w( tag, message );
	}
	
	public void e ( String tag, String message ) {
		Log.e( tag, message );
	}
}
