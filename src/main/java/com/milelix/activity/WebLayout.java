package com.milelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows StartUrl, one of the Milelix server's pages, in a dialog with a close button.
 */
public class WebLayout {
	public String StartUrl;

	public void ShowDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setView(Page(activity, StartUrl))
				.setNegativeButton("Close", null)
				.show();
	}

	/**
	 * A web view on url that keeps links inside it and takes file uploads through UploadLayout.
	 */
	static WebView Page(Activity activity, String url) {
		WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(UploadLayout.Chooser(activity));
		web.loadUrl(url);
		return web;
	}
}
