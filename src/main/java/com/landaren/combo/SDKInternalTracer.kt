/*
 * Records invoke, callback and invokeReturn events as flat key maps and passes each one to
 * KibanaDataReport. Each report also carries the current login data from the account channel, if
 * there is any, and the role info last given to setGameRoleInfo. Role info therefore appears only
 * on reports made after it is set.
 */
package com.landaren.combo

import com.torvinor.support.base.KibanaDataReport
import com.landaren.combo.framework.ComboInternal

import org.json.JSONObject

object SDKInternalTracer {
    fun init() {

    }

    /**
     * Shared by every later report until it is replaced; setting null stops combo_role from being
     * added.
     */
    private var roleInfo: String? = null

    fun setGameRoleInfo(roleInfo: String?) {
        SDKInternalTracer.roleInfo = roleInfo
    }

    fun reportInvoke(index: Int, funcName: String, invokeParams: String) {
        reportInternal(
            action = "invoke",
            funcName = funcName,
            invokeParams = invokeParams,
            "combo_index" to index
        )
    }

    /**
     * Passes no invoke parameters, so callback reports never carry combo_param.
     */
    fun reportCallback(index: Int, funcName: String, callback: String) {
        reportInternal(
            action = "callback",
            funcName = funcName,
            invokeParams = null,
            "combo_index" to index,
            "combo_callback" to callback
        )
    }

    fun reportInvokeReturn(funcName: String?, invokeParams: String?, result: String?) {
        reportInternal(
            action = "invokeReturn",
            funcName = funcName,
            invokeParams = invokeParams,
            "combo_result" to result
        )
    }

    /**
     * Extra pairs are written last, so they overwrite any base key with the same name. combo_func
     * is always present, even when null, while combo_param, combo_account and combo_role are left
     * out when absent.
     */
    private fun reportInternal(
        action: String,
        funcName: String?,
        invokeParams: String?,
        vararg extra: Pair<String, Any?>
    ) {
        val data = HashMap<String, Any?>()
        data["combo_action"] = action
        data["combo_func"] = funcName
        if (invokeParams != null) data["combo_param"] = invokeParams
        val account = getAccountInfo()
        if (account != null) data["combo_account"] = account
        roleInfo?.let {
            data["combo_role"] = it
        }
        for (pair in extra) {
            data[pair.first] = pair.second
        }
        KibanaDataReport.getInstance().report(data)
    }

    /**
     * Returns null when there is no login data. is_new_register is added only when isNewAccount is
     * not null.
     */
    private fun getAccountInfo(): String? {
        val data = ComboInternal.accountChannelInternal().loginData
        return data?.let {
            JSONObject().apply {
                put("open_id", it.openId)
                put("account_type", it.accountType)
                put("data", it.data)
                put("guest", it.guest)
                it.isNewAccount?.let { isNewAccount ->
                    put("is_new_register", isNewAccount)
                }
            }.toString()
        }
    }
}
