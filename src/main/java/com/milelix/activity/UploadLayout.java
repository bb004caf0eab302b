package com.milelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The file chooser of the SDK's web pages: a page's file input opens the picker, and the picked
 * file goes back to the page.
 */
public class UploadLayout {
	public static final int REQUEST_CODE = 10002;
	/** True while the picker is open. */
	public static boolean isRunning = false;
	private static ValueCallback<Uri[]> mFilePathCallback;

	static WebChromeClient Chooser(final Activity activity) {
		return new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				mFilePathCallback = filePathCallback;
				isRunning = true;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(intent, "Upload"), REQUEST_CODE);
				return true;
			}
		};
	}

	/**
	 * Hands the picked file to the page, or nothing when the picker was cancelled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		isRunning = false;
		if (mFilePathCallback != null) {
			Uri picked = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
			mFilePathCallback.onReceiveValue(picked == null ? null : new Uri[] { picked });
			mFilePathCallback = null;
		}
	}
}
