/*
 * Shared base for account modules. init installs an HTTP report interceptor and applies text-size
 * adjustments read from config_combo.json. Subclasses reach the combo login flow through two
 * protected helpers that forward their JSON parameters and callback to ComboLoginManager.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import okhttp3.Request
import okhttp3.Response
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.ReportInterceptor
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

abstract class BaseAccountModule : IChannelModule, IGameLifecycle {

    override fun init(context: Application) {
        OkhttpHelper.addOkHttpClientsInterceptor(object : ReportInterceptor() {
            override fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
                // Only requests carrying a non-empty "platform" header are reported; every other
                // request passes without a report, whatever the response or exception.
                return !TextUtils.isEmpty(request.header("platform"))
            }

            override fun callbackReport(reportDataMap: MutableMap<String, Any>) {
                // The parent implementation runs first, then the same map is handed to
                // PlatformTools.getKibanaData.
                super.callbackReport(reportDataMap)
                PlatformTools.getKibanaData(reportDataMap)
            }
        })
        Tools.getConfigMapJson(context, "config_combo.json").apply {
            // Each key is applied only if present, and a present key with a null value changes the
            // size by 0.
            if (containsKey("word_size_add")) {
                Text.changeSize(Text.Type.ADD, this["word_size_add"]?.toInt() ?: 0)
            }
            if (containsKey("word_size_sub")) {
                Text.changeSize(Text.Type.SUB, this["word_size_sub"]?.toInt() ?: 0)
            }

        }
    }

    protected fun startComboLogin(
        params: JSONObject,
        callback: ComboLoginManager.IComboLoginCallback
    ) {
        ComboLoginManager.comboLoginVerify(params, callback)
    }

    protected fun comboLoginVerify(
        params: JSONObject,
        callback: ComboLoginManager.IComboLoginVerifyCallback
    ) {
        ComboLoginManager.loginVerify(params, callback)
    }
}
