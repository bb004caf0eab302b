/*
 * WebChromeClient that adds nothing to the platform's default behaviour.
 */
package net.belrolix.lib;

import android.webkit.WebChromeClient;

class MyWebChromeClient extends WebChromeClient {
	public MyWebChromeClient() {
		super();
	}
}
