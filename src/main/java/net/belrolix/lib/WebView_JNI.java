/*
 * Wraps a WebViewBase so a native caller holding a pointer can create, drive and destroy it
 * through static methods that post work to Util.mainHandler. create, remove and getVisibility
 * block the caller until the posted task finishes, while the loaders and setters return at once
 * and run later in posting order. Each instance keeps the native pointer in mPtrNative from create
 * until remove resets it to 0. Initialize installs the client objects and Finalize clears them
 * before destruction, so no call should follow remove.
 */
package net.belrolix.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import jp.allanor.kleelib.FullscreenActivity;

public class WebView_JNI extends WebViewBase {
    /**
     * Native pointer handed to create; 0 means not yet bound or already removed.
     */
    public Long mPtrNative = 0L;

	/**
	 * Gate for requestIndicator: the progress dialog is shown only after setIndicator set this
	 * true.
	 */
	protected boolean mIsIndicatorEnable = false;
	protected WebChromeClient mWebViewChromeClient;
	protected WebViewClient mWebViewClient;

    protected ProgressDialog mProgressDialog;

	public WebView_JNI(Context context) {
		super(context);
		Initialize();
	}
	public WebView_JNI(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize();
	}
	public WebView_JNI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialize();
	}
	public WebView_JNI(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		Initialize();
	}

	public static WebView_JNI create(final long ptrNative) {
		// The caller holds lock while posting and the task needs the same lock, so the task cannot
		// run until wait() releases it, and its notify cannot be missed.
		final Object lock = new Object();

		class CreateListener {
			public WebView_JNI	wv;
		}
		final CreateListener listener = new CreateListener();
		synchronized( lock )
		{
			Util.mainHandler.post(new Runnable() {
				public void run() {

					synchronized( lock )
					{
						listener.wv = new WebView_JNI(FullscreenActivity.mFSA);
						FullscreenActivity.addViewToLinearLayout(listener.wv);
						listener.wv.setEnableJavascript(true);
						listener.wv.setEnableViewport(true);
						lock.notify();
					}
				}
			});

			// Looping on the result keeps waiting through spurious wakeups and interrupts, which
			// are only logged.
			while (listener.wv == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		synchronized( listener.wv.mPtrNative )
		{
			listener.wv.mPtrNative = ptrNative;
		}

		return listener.wv;
	}

	public static void remove(final WebView_JNI wv) {

		final Object lock = new Object();
		// One-element array so the anonymous Runnable can flip a flag it captures.
		final boolean[] done = { false };

		synchronized( lock )
		{
			Util.mainHandler.post( new Runnable() {
				public void run() {
					synchronized( lock )
					{
						FullscreenActivity.removeViewFromLinearLayout(wv);
						// Finalize blanks the page and detaches the clients, and the pointer is
						// zeroed before destroy.
						wv.Finalize();

						synchronized( wv.mPtrNative )
						{
							wv.mPtrNative = 0L;
						}				

						wv.removeAllViews();
						wv.destroy();

						done[0] = true;
						lock.notify();
					}
				}
			});

			while (!done[0]) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void loadURL(final WebView_JNI wv, final String url) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "loadUrl:" + url );
				wv.loadUrl(url);
			}
		});
	}

	public static void openURL(final WebView_JNI wv, final String url) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "openURL:" + url );
				wv.openUrl(url);
			}
		});
	}

	public static void openURL(final String url) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "openURL:" + url );
				WebViewBase.openUrl(FullscreenActivity.mFSA,url);
			}
		});
	}

	public static void setPosition(final WebView_JNI wv, final float x, final float y) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "setPosition:" + x + ", " + y );
				wv.setPosition(x, y);
			}
		});
	}

	public static void setOffset(final WebView_JNI wv, final float x, final float y) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "setOffset:" + x + ", " + y );
				wv.setPosition(x, y);
			}
		});
	}

	public static void setSize(final WebView_JNI wv, final float w, final float h) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "setSize:" + w + ", " + h );
				wv.setSize(w, h);
			}
		});
	}

	/**
	 * Hidden uses GONE, so the view also gives up its layout space; getVisibility counts only
	 * VISIBLE as true.
	 */
	public static void setVisibility(final WebView_JNI wv, final boolean isVisible) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "setVisibility:" + isVisible );
				wv.setVisibility( isVisible ? View.VISIBLE : View.GONE );
			}
		});
	}

	public static boolean getVisibility(final WebView_JNI wv) {

		// run is synchronized on the task, matching the caller's synchronized(myTask) block, so
		// values written in run are visible after wait returns.
		class MyTask implements Runnable {
			boolean bVisibility = false;
			boolean bDone = false;
			WebView_JNI mWV;
			MyTask( WebView_JNI wv ) { mWV = wv; }
			synchronized public void run() { 
				Util.Log.i( "-webview-", "getVisibility" );
				bVisibility = mWV.getVisibility() == View.VISIBLE;
				bDone = true;
				notify();
			}
		}

		MyTask myTask = new MyTask(wv);

		synchronized (myTask) {
			Util.mainHandler.post( myTask );

			while (!myTask.bDone) {
				try {
					myTask.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return myTask.bVisibility;
	}

	public static void setOpacity(final WebView_JNI wv, final boolean isOpaque) {
		Util.mainHandler.post( new Runnable() {
			public void run() {
				Util.Log.i( "-webview-", "setOpacity:" + isOpaque );
				wv.setOpacity(isOpaque);
			}
		});
	}
	/**
	 * Runs on the calling thread without posting and only affects later requestIndicator calls.
	 */
	public static void setIndicator(final WebView_JNI wv, final boolean isEnable) {
		Util.Log.i( "-webview-", "setIndicator:" + isEnable );
		wv.mIsIndicatorEnable = isEnable;
	}
	public void requestIndicator(boolean visibility) {
		if(visibility && mIsIndicatorEnable) {
			// The dialog is created once and reused on later shows.
			if(mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getContext());
				mProgressDialog.setMessage("Loading...");
			}
			mProgressDialog.show();
		} else if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	protected void Initialize() {
		mWebViewClient = new MyWebViewClient(this);
		mWebViewChromeClient = new MyWebChromeClient();

		setWebViewClient(mWebViewClient);
		setWebChromeClient(mWebViewChromeClient);
	}

	protected void Finalize() {
		// The current page is replaced with a blank one before loading stops and history is
		// cleared.
		loadUrl("about:blank");
		stopLoading();
		clearCache(false);
		clearHistory();
		setWebChromeClient(null);
		setWebViewClient(null);

		mWebViewClient = null;
		mWebViewChromeClient = null;
		// Closes any dialog left open by a page load.
		requestIndicator(false);
	}	
}
