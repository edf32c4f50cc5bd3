/*
 * Registers the game-log plugin listener with the plugin manager when the module initializes.
 * Every bridged call gets a -10 "no such method" result, because the module exposes no callable
 * methods. Environment and language settings are ignored.
 */
package com.landaren.combo.apm.gamelog

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

object APMGameLogModule : IComboModuleInterfaceRoot {

    object Dispatcher : IComboDispatcher {
        /**
         * A negative index means the caller expects no callback, so nothing is sent.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    override fun init(context: Application) {
        AstrolabePluginManager.registerGameLogPluginListener(GameLogPluginImpl)
    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {

    }
}
