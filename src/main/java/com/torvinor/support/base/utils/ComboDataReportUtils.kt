/*
 * Builds invoke, invokeReturn and callback report records and passes them to KibanaDataReport,
 * skipping function names on a blacklist. The blacklist, account map and role string are shared
 * companion state set through setConfig, setAccount and setRole. Each report call reads whatever
 * is set at that moment, so a report made before setup carries no account or role.
 */
package com.torvinor.support.base.utils

import android.text.TextUtils
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.constants.Keys

@Deprecated(message = "旧invoke/invokeReturn上报")
class ComboDataReportUtils {

    companion object {
        var blackList: List<String> = mutableListOf()
        var accountInfo:Map<String,Any>? = mutableMapOf()
        var roleInfo: String? = ""
        fun setAccount(data: Map<String,Any>?){
            accountInfo = data
        }
        fun setRole(data: String?){
            roleInfo = data
        }

        fun setConfig(config: Map<String,Any>){
            // Only a map under REPORT_BLACK_LIST whose "key" entry is a list replaces blackList;
            // any other shape keeps the previous list.
            if (config[Keys.REPORT_BLACK_LIST] is Map<*,*>){
                val configMap = config[Keys.REPORT_BLACK_LIST] as Map<String ,Any?>
                val list = configMap["key"]
                if (list is List<*>){
                    blackList = list as List<String>
                }
            }

        }

        const val ACTION_INVOKE = "invoke"
        const val ACTION_INVOKE_RETURN = "invokeReturn"
        const val ACTION_CALLBACK = "callback"


        fun report(action: String, funcName: String, params: String? = null, result: String? = null) {
            if (funcName in blackList) return
            val data = mutableMapOf<String, Any?>("function" to funcName, "action" to action)
            if (params != null) {
                data["parameters"] = params
            }
            if (result != null) {
                data["result"] = result
            }
            // An empty account map is left out like null, so after setAccount(emptyMap()) the
            // record has no "account" entry.
            accountInfo?.takeIf { it.isNotEmpty() }?.let {
                data["account"] = it
            }
            if (!TextUtils.isEmpty(roleInfo)){
                data["role"] = roleInfo
            }
            KibanaDataReport.getInstance().report(data)
        }
    }
}
