// Stands in for the native game engine's web view callbacks in net.belrolix.lib.MyWebViewClient: calls are only recorded.
package standin;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "net.belrolix.lib.MyWebViewClient")
public class ShadowMyWebViewClient {
    @Implementation
    public void onStart(long ptrNative, WebView view, String url, Bitmap favicon) {
        Engine.record("onStart", ptrNative, view, url, favicon);
    }

    @Implementation
    public void onFinish(long ptrNative, WebView view, String url) {
        Engine.record("onFinish", ptrNative, view, url);
    }

    @Implementation
    public void onError(long ptrNative, WebView view, int errorCode, String description, String failingUrl) {
        Engine.record("onError", ptrNative, view, errorCode, description, failingUrl);
    }

    // The engine takes over no link here, so the WebView loads it itself.
    @Implementation
    public boolean onNavigation(long ptrNative, WebView view, String url) {
        Engine.record("onNavigation", ptrNative, view, url);
        return false;
    }
}
