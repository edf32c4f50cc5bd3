/*
 * Builds a ComboElement with its text, visibility and hint set, and wraps the given invocation in
 * a per-element time throttle unless throttling is zero.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {
    /**
     * Java callers may leave out throttling, which then defaults to 500 ms.
     */
    @JvmOverloads
    fun baseElement(
            id: String,
            invocation: (JSONObject, INormalCallback?) -> Unit,
            text: String,
            visible: Boolean,
            hintText: String?,
            throttling: Long = 500
    ): ComboElement {
        val element = ComboElement(id)
        // 节流设置
        if (throttling == 0L) {
            element.invocation = invocation
        } else {
            // Each element keeps its own last accepted time. Dropped calls do not move it.
            var invokeTime = 0L
            element.invocation = { params, callback ->
                val time = System.currentTimeMillis()
                if (time - invokeTime > throttling) {
                    invokeTime = time
                    invocation.invoke(params, callback)
                } else {
                    LogUtils.i("throttling ${invokeTime}, ${time} avoid bypass invocation")
                }
            }
        }

        element.text = text
        element.visible = visible
        element.hintText = hintText
        return element
    }
}
