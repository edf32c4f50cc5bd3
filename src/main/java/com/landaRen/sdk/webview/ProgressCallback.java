package com.landaRen.sdk.webview;

import android.webkit.WebView;

/** Told of a web view's loading progress (0..100). */
public interface ProgressCallback {
    void onProgressChanged(WebView webView, int newProgress);
}
