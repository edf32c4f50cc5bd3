/*
 * Tracks network request failures for the SDK. init resets the stored result to NORMAL and
 * registers an error listener with OkhttpHelper. That listener reports every failure as an alarm,
 * and for code -3 it switches the stored result to the URL-invalid state that getCheckResult hands
 * out.
 */
package com.torvinor.framework

import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaRen.support.http.IOkhttpErrorListener
import com.landaRen.support.http.OkhttpHelper

/**
 * 该类专门用于识别网络请求异常状态，如果网络请求出错时返回的code为-3，则会记录相应的异常状态
 */
object AbnormalCheck {
    enum class AbnormalCode(val type: Int) {
        NORMAL(0),

        URL_INVALIED_WHEN_PULL_CONFIG(-1),
    }

    data class CheckResult(
        val code: AbnormalCode,
        val msg: String,
    )

    /**
     * Once it has been switched to the URL-invalid state, only a later init call sets it back to
     * NORMAL.
     */
    private var checkResult = CheckResult(AbnormalCode.NORMAL, "")

    // 请求返回-3时作为检查结果的msg
    const val URL_INVALIED_WHEN_PULL_CONFIG_MSG = "S_ERRTAG0001"


    fun init() {
        // init state
        checkResult = CheckResult(AbnormalCode.NORMAL, "")

        OkhttpHelper.registerErrorListener(object : IOkhttpErrorListener {
            override fun onRequestError(code: Int, url: String?, msg: String?) {
                // Only -3 changes the stored result; every code, including -3, is still reported
                // on the next line.
                if (code == -3) {
                    checkResult =
                        CheckResult(AbnormalCode.URL_INVALIED_WHEN_PULL_CONFIG, URL_INVALIED_WHEN_PULL_CONFIG_MSG)
                }
                reportAbnormalAlarm(code, "url: $url, err: $msg")
            }
        })
    }

    fun getCheckResult() = checkResult

    /**
     * The labels pair the raw listener code with the fixed request-exception code. Any exception
     * from building or sending the alarm is printed and not rethrown.
     */
    internal fun reportAbnormalAlarm(code: Int, msg: String) {
        try {
            val labels = mutableMapOf<String, Any>("abnormal_code" to code,
                "network_error_code" to NetworkErrCode.REQUEST_EXCEPTION.code,
                "module" to "abnormal_check")
            KibanaDataReport.getInstance()
                .alarm(KibanaAlarmCode.CODE_NET_EXCEPTION.code, msg, labels)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
