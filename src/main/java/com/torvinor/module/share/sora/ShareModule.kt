/*
 * Exposes sharing through IShareModule and through a dispatcher that looks functions up by name,
 * and both routes end in ShareHandler.instance.share. Dispatcher.invoke sends "share" to the
 * overload that wraps an IInvokeCallback in an IShareCallback, so each result returns through the
 * caller's index. ShareHandler.instance is initialised only in onGameInit, using the context from
 * ComboApplication. The environment, language, init and game enter/exit hooks do nothing.
 */
package com.torvinor.module.share.sora

import android.app.Application
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IShareModule

object ShareModule : IShareModule {
    override fun setEnvironment(env: Int) {
        // nothing
    }

    override fun setLanguage(lang: String) {
        // nothing
    }

    override fun share(params: String?, callback: IShareModule.IShareCallback?) {
        ShareHandler.instance.share(params, callback)
    }

    /**
     * 将分享结果转发给 IInvokeCallback
     * @param params String
     * @param invokeCallback IInvokeCallback?
     */
    fun share(params: String?, invokeCallback: IInvokeCallback?) {
        share(
            params,
            object : IShareModule.IShareCallback {
                override fun onShareResult(
                    code: Int,
                    msg: String,
                    vararg data: Pair<String, Any>,
                ) {
                    // The pairs are spread back into a vararg call, so every extra result field
                    // reaches the invoke callback. If invokeCallback is null, the result is
                    // dropped.
                    invokeCallback?.callback(code, msg, *data)
                }
            }
        )
    }

    override fun init(context: Application) {
        // initial nothing
    }

    override fun onGameInit() {
        ShareHandler.instance.init(ComboApplication.getContext())
    }

    override fun onGameEnter(userId: String, region: String) {
        // game enter nothing
    }

    override fun onGameExit() {
        // game exit nothing
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                "share" -> {
                    // A null params becomes the empty string. The callback keeps the index and
                    // function name so the result is routed back to the caller.
                    share(params ?: "", DefaultInvokeCallback(index, functionName))
                }
                else -> {
                    // An unknown name gets code -10 only when index is 0 or more. A negative index
                    // receives no reply.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // Every function name gets the same -10 error JSON, which names the dispatcher class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
