/*
 * Declares the extra account calls of mainland channels: an anti-addiction check answered through
 * IAntiAddictionCallback, the raw map for scan login, and the reporting interval.
 */
package com.landaren.combo.account

import org.json.JSONObject

/**
 * What a channel of the mainland builds adds to the account API: its anti-addiction state and the
 * raw data for scan login.
 */
interface ICNChannelModule {

    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    fun getQrCodeRawData(): HashMap<String, Any>

    /**
     * Seconds between anti-addiction reports; -1 when the channel sets none.
     */
    fun antiAddictionIntervalTime(): Long

    /**
     * Exactly one of these is expected per check: the state as JSON, or a code with its error.
     */
    interface IAntiAddictionCallback {
        fun onSuccess(data: JSONObject)

        fun onFailed(code: Int, e: Exception)
    }
}
