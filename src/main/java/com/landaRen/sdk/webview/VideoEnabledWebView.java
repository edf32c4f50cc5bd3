package com.landaRen.sdk.webview;

import android.content.Context;
import android.webkit.WebView;

/** The web view of a WebDialog; its full-screen video is shown by WebViewChromeClient. */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
