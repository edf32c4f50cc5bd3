/*
 * Starts report uploading when the combo framework initializes the module, and answers any
 * dispatched call with an error, since the module exposes no methods.
 */
package com.torvinor.framework.module.report

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.torvinor.framework.module.report.db.ReportEventDao

/**
 * Uploads the stored report events: init opens their table and starts ReportWorker, whose cycle
 * runs while the table holds events. The game calls no method here.
 */
object ReportModule : IComboModuleInterfaceRoot {

    override fun init(context: Application) {
        // The table is opened first, so it exists by the time the worker starts.
        ReportEventDao.init(context)
        ReportWorker.start()
    }

    /**
     * Environment and language changes are ignored.
     */
    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * No method is dispatched here; every call answers -10 with the requested function name.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A negative index means there is no callback to answer.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // Same -10 code as invoke, but as a JSON string with ret quoted, naming the Dispatcher
            // class instead of combo.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }
}
