/*
 * Payment contract: pay takes the user's token data and an order made on the server. The result
 * comes back through Callback as success, failure or cancel, with optional JSON extras on the
 * first two.
 */
package com.landaren.combo.interf

import org.json.JSONObject

/**
 * A payment module: pays an order created on the server for the signed-in user.
 */
interface IPayModule : IComboModuleInterfaceRoot {

    fun pay(userInfo: ComboPayUserInfo, order: PayOrder, callback: Callback)

    /**
     * Every field except amount may be null, so an implementation must check the fields it reads;
     * desc is kept as a parsed JSONObject.
     */
    data class PayOrder(
        val orderNo: String?,
        val foreignSerial: String?,
        val productId: String?,
        val encodeOrder: String?,
        val currency: String?,
        val productName: String?,
        val productDesc: String?,
        val thirdOrderNo: String?,
        val channelOrderNo: String?,
        val extra: String?,
        val amount: Int,
        val desc: JSONObject?
    )

    /**
     * appId is a nullable Int, so an absent id stays null rather than becoming 0.
     */
    data class ComboPayUserInfo(
        val token: String?,
        val oldComboToken: String?,
        val oldComboOpenID: String?,
        val appId: Int?
    )

    interface Callback {
        fun onSuccess(msg: String, extraJson: JSONObject?)

        // errorCode is a String here, unlike the Int code of INormalCallback.
        fun onFailed(errorCode: String, msg: String, extraJson: JSONObject?)

        fun onCancel()
    }
}
