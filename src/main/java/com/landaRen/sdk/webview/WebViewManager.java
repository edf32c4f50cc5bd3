package com.landaRen.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Makes the web views of the WebDialogs and frees them when their dialog closes. */
public class WebViewManager {

    private static final WebViewManager instance = new WebViewManager();

    public static WebViewManager getInstance() {
        return instance;
    }

    /** A new web view on activity with scripts, DOM storage and video playing without a tap. */
    @SuppressLint("SetJavaScriptEnabled")
    public VideoEnabledWebView getWebView(Activity activity) {
        VideoEnabledWebView webView = new VideoEnabledWebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        return webView;
    }

    /** Takes webView out of its layout and destroys it. */
    public void onDestroy(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
