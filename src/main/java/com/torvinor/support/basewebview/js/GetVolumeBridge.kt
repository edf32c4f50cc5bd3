/*
 * Sends the current WebViewVolume value to the page under "volume"; without a callback name
 * nothing is sent.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.WebViewVolume
import org.json.JSONObject

class GetVolumeBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String?) {
        callback?.let { callback(webView, it, 0, "", mutableMapOf("volume" to WebViewVolume.getWebViewVolume())) }
    }
}
