/*
 * WebView subclass whose every constructor applies software layer rendering and a 100 percent
 * initial scale, then exposes simple setters for background, layout size, translation offset,
 * JavaScript and wide viewport, plus an ACTION_VIEW intent launcher that hands a URL to another
 * app.
 */
package net.belrolix.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WebViewBase extends WebView {
    WebViewBase(Context c) {
        super(c);
        myInitialize();
    }
    WebViewBase(Context c,AttributeSet attr) {
        super(c,attr);
        myInitialize();
    }
    WebViewBase(Context c,AttributeSet attr,int i) {
        super(c,attr,i);
        myInitialize();
    }
    WebViewBase(Context c,AttributeSet attr,int i,boolean v) {
        super(c,attr,i,v);
        myInitialize();
    }
    public void setOpacity(boolean isOpaque) {
        // Opaque gives a white background; otherwise it is transparent so content behind the view
        // shows through.
        if( isOpaque ) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
    public void setSize(float w,float h) {
        // Sizes are truncated to whole pixels, e.g. 320.9 becomes 320, and the params are
        // LinearLayout ones to match a LinearLayout parent.
        setLayoutParams(new LinearLayout.LayoutParams((int)w, (int)h));
    }
    public void setPosition(float x,float y) {
        // Translation shifts where the view is drawn without changing its layout slot.
        setTranslationX(x);
        setTranslationY(y);
    }
    public void openUrl(String url) {
        openUrl(getContext(),url);
    }
    public static void openUrl(Context context,String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    public void setEnableJavascript(boolean isEnable) {
        getSettings().setJavaScriptEnabled(isEnable);
    }
    public void setEnableViewport(boolean isEnable) {
        getSettings().setLoadWithOverviewMode(isEnable);
        getSettings().setUseWideViewPort(isEnable);
    }
    protected void myInitialize() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setInitialScale(100);
    }
}
