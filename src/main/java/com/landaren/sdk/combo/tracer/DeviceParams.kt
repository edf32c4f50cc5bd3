/*
 * Caches the device name and the SIM operator so that later reads need no Context.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context
import android.telephony.TelephonyManager
import com.torvinor.support.base.utils.DeviceUtils

/**
 * Device values read once in init; "" until then.
 */
internal object DeviceParams {
    private var deviceName: String = ""
    private var operatorType: String = ""

    /**
     * Can be called again; each call overwrites both values.
     */
    fun init(context: Context) {
        // A null name from DeviceUtils becomes "", which keeps the field non-null.
        deviceName = DeviceUtils.getUserName(context) ?: ""
        // MCC+MNC of the SIM's operator, "" without a SIM.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing TelephonyManager (the safe cast gives null) yields "", and so does any
        // exception thrown by the read.
        operatorType = try {
            tm?.simOperator ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getDeviceName(): String = deviceName

    fun getOperatorType(): String = operatorType
}
