package com.milelix.httpconn;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs to the Milelix server.
 */
public class HttpConnect {
	private static final String TAG = "HttpConnect";
	public static String sUrl;
	private static HttpListener mListener;

	public static void register_Listener(HttpListener listener) {
		mListener = listener;
	}

	/**
	 * GETs sUrl on a new thread. The listener gets (body, 0), or (message, 1) when the request
	 * failed.
	 */
	public static void Gethttp(final String tag) {
		final String url = sUrl;
		final HttpListener listener = mListener;
		new Thread() {
			public void run() {
				try {
					listener.onRequest(GetSync(url), 0);
				} catch (IOException e) {
					Log.d(TAG, tag + ": " + e);
					listener.onRequest(e.toString(), 1);
				}
			}
		}.start();
	}

	/**
	 * GETs url on the calling thread; anything but HTTP 200 is an IOException.
	 */
	public static String GetSync(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
