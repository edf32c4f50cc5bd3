/*
 * Pushes unsolicited events over the transfer bridge. Each overload reduces its payload to a
 * string param, which is wrapped with the event name in a JSON object and sent to a fixed
 * notification handler.
 */
package com.landaren.combo.framework

import android.util.Log
import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

/**
 * @Description： 主动和Unity快进行通信的工具类
 */
object InvokeNotify {

    fun notify(notifyEventName: String, singleProperty: String) {
        notifyInternal(notifyEventName, singleProperty)
    }

    fun notify(notifyEventName: String, data: Map<String, Any?>) {
        notify(notifyEventName, *data.map { Pair(it.key, it.value) }.toTypedArray())
    }

    fun notify(notifyEventName: String, vararg data: Pair<String, Any?>) {
        val jsonObject = JSONObject()
        // putOpt skips pairs whose value is null, so those keys are absent from the payload. A
        // repeated key keeps its last value.
        data.forEach {
            jsonObject.putOpt(it.first, it.second)
        }
        notifyInternal(notifyEventName, jsonObject.toString())
    }

    private fun notifyInternal(notifyEventName: String, param: String) {
        val finResult = JSONObject()
        finResult.putOpt("event", notifyEventName)
        // param stays a string, so structured payloads arrive as JSON nested inside a string.
        finResult.putOpt("param", param)
        // callback to unity
        Log.d("combo_invoke", "send OnNotificationCallback callback to Unity: $notifyEventName [$param]")

        TransferBridgeFactory.loadITransferBridge()
            .sendMessage("MiHoYoSDK", "OnNotificationCallback", finResult.toString())
    }

}
