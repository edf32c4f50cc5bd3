/*
 * Answers the page with the shared headers from H plus game-biz and JSON content-type entries,
 * using result code 0.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import org.json.JSONObject

class GetHttpHeaderBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView, data: JSONObject, callback: String?) {
        // toMutableMap copies, so H's own map is not changed.
        val httpHeaders = H.getHeader().toMutableMap()
        httpHeaders["x-rpc-game_biz"] = SDKInfo.gameBiz()
        httpHeaders["Content-Type"] = "application/json"
        callback(webView, callback, 0, "", httpHeaders)
    }
}
