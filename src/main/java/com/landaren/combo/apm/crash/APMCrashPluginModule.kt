/*
 * Connects the crash plugin to the combo module system. init registers CrashPluginImpl with
 * AstrolabePluginManager, and the Dispatcher refuses every call with code -10, since this module
 * exposes no methods. setEnvironment and setLanguage change nothing.
 */
package com.landaren.combo.apm.crash

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

object APMCrashPluginModule : IComboModuleInterfaceRoot {

    object Dispatcher : IComboDispatcher {
        /**
         * No method is dispatched here; every call answers with code -10 and the requested
         * function name.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A negative index, which is the InvokePath default, gets no reply at all.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // The same refusal as JSON text: the code is a string here, and the message names this
            // dispatcher's class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    override fun init(context: Application) {
        AstrolabePluginManager.registerCrashPluginListener(CrashPluginImpl)
    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {

    }
}
