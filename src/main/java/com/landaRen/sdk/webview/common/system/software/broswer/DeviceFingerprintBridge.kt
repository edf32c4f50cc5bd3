/*
 * Replies to a page's request for the device fingerprint with code 0, "success" and the identifier
 * under "device_fp". A null callback name means no reply is sent.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import org.json.JSONObject

class DeviceFingerprintBridge:BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        callback?.apply {
            var dei = DeviceUniqueIdentifier.obtain()
            callback(webView, callback, 0, "success", hashMapOf<String, Any>("device_fp" to dei))
        }
    }
}
