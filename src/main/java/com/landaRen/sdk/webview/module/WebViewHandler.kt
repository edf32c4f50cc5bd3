/*
 * Passes a share result back to the page in a named web view, through one shared instance.
 * shareCallback finds the holder by name and calls the share bridge's callback with that holder's
 * WebView.
 */
package com.landaRen.sdk.webview.module

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaRen.sdk.webview.framework.ContentWebViewHolder

class WebViewHandler {

    fun shareCallback(webViewName: String, callbackName: String, code: Int, msg: String?, data: Map<String, Any>) {
        try {
            val cacheMiHoYoWebView: ContentWebViewHolder? = MiHoYoWebview.get(webViewName)
            if (cacheMiHoYoWebView == null) {
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                return
            }
            // If the content web view or its share bridge is missing, the result is dropped
            // without a log. A null msg is sent as an empty string.
            if (null != cacheMiHoYoWebView.contentWebView && null != cacheMiHoYoWebView.contentWebView!!.onMenuShareBridge) {
                cacheMiHoYoWebView.contentWebView!!.onMenuShareBridge!!.callback(
                    cacheMiHoYoWebView.contentWebView?.webView,
                    callbackName,
                    code, if (msg == null)"" else msg,
                    data)
            }
        }catch (e:Exception){
            // Any exception from the lookup or the callback is logged here and not rethrown.
            LogUtils.d("shareCallback",e)
        }
    }

    private fun safeValue(param: Map<String, Any>, key: String): String {
        return if (param[key] != null) param[key].toString() else ""
    }

    companion object {
        var instance = HandlerHolder.holder
    }

    private object HandlerHolder {
        val holder = WebViewHandler()

    }
}
