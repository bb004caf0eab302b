/*
 * Forwards WebView page events to native code. Page start and finish also switch the loading
 * indicator on and off through WebView_JNI, and each event is passed to a native method along with
 * the mPtrNative handle. Native calls are made only while that handle is nonzero, inside a lock on
 * it, so events that arrive while it is zero are dropped.
 */
package net.belrolix.lib;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//WebKit内の状態が変化した時に通知を受ける(WebView#mWebViewClient)
class MyWebViewClient extends WebViewClient {
	protected WebView_JNI mWV;
	public native void onStart(long ptrNative, WebView view, String url, Bitmap favicon);
	public native void onFinish(long ptrNative, WebView view, String url);
	public native void onError(long ptrNative, WebView view, int errorCode, String description, String failingUrl);
	public native boolean onNavigation(long ptrNative, WebView view, String url);
	
	public MyWebViewClient(WebView_JNI wv) {
		super();
		mWV = wv;
	}

	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		mWV.requestIndicator(true);
		synchronized(mWV.mPtrNative) {
			if( mWV.mPtrNative!=0 ) onStart(mWV.mPtrNative, view, url, favicon);
		}
	}
	public void onPageFinished(final WebView view, final String url) {
		mWV.requestIndicator(false);
		synchronized(mWV.mPtrNative) {
			if( mWV.mPtrNative!=0 )	onFinish(mWV.mPtrNative, view, url);
		}
	}
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		synchronized(mWV.mPtrNative) {
			if( mWV.mPtrNative!=0 )	onError(mWV.mPtrNative, view, errorCode, description, failingUrl);
		}
	}
	// URLのフックに使用可能
	public boolean shouldOverrideUrlLoading(final WebView view, final String urlStr) {
		// With no native handle the result stays false, which lets the WebView load the URL
		// itself.
		boolean result = false;
		synchronized(mWV.mPtrNative) {
			if( mWV.mPtrNative!=0 ) result = onNavigation(mWV.mPtrNative, view, urlStr);
		}
		return result;
	}
}
