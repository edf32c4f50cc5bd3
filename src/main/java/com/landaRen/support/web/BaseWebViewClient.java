/*
 * Decides, for each link the WebView is asked to follow, whether the WebView loads it or an
 * outside app opens it. Web, file and about links, and links without a scheme, are left to the
 * WebView. Any other scheme becomes an ACTION_VIEW intent.
 */
package com.landaRen.support.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;

/**
 * Loads http, https, file and about links in the WebView; other schemes (tel:, mailto:, market:
 * ...) are handed to the app that handles them.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null url gives a null scheme, so it falls through to the WebView like http. A link
        // such as "tel:123" gives "tel" and goes to an app.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("about")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view's context need not be an activity, and starting an activity from any other
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("no app for " + url);
        }
        // True even when no app took the link, so the WebView never tries to show that scheme
        // itself; the miss is only logged.
        return true;
    }
}
