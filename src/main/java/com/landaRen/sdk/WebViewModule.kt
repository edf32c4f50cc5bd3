/*
 * Implements IWebViewModule with only volume control wired up: setWebViewVolume forwards to
 * WebViewVolume, while init, setLanguage and setEnvironment do nothing. Its Dispatcher answers
 * every named call with ret -10 and a no-such-method message, either as a JSON string from
 * invokeReturn or through DefaultInvokeCallback from invoke.
 */
package com.landaRen.sdk

import android.app.Application
import com.torvinor.support.basewebview.WebViewVolume
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IWebViewModule

object WebViewModule : IWebViewModule {
    override fun init(context: Application) {
    }

    override fun setWebViewVolume(volume: Int) {
        WebViewVolume.setWebViewVolume(volume)
    }

    override fun setLanguage(lang: String) {}

    override fun setEnvironment(env: Int) {}

    object Dispatcher : IComboDispatcher {

        override fun invokeReturn(functionName: String, params: String?): String {
            val ret = -10
            val msg = "no such method: $functionName found in ${this::class.java.name}"
            return """{"ret":"$ret","msg":"$msg"}"""
        }

        override fun invoke(functionName: String, params: String?, index: Int) {
            val ret = -10
            val msg = "no such method: $functionName found in combo."
            // A negative index means the caller expects no callback, so nothing is sent.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(ret, msg)
            }
        }

    }
}
