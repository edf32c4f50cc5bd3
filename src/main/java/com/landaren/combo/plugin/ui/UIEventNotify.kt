/*
 * Sends UI show, close and update notifications to the engine side by posting a message through
 * the bridge from TransferBridgeFactory, with a fixed receiver name and the event name as the
 * method.
 */
package com.landaren.combo.plugin.ui

import android.util.Log
import com.landaren.combo.bridge.TransferBridgeFactory

object UIEventNotify {
    private object EventName {
        //展示UI
        const val SHOW_UI = "OnShowUI"

        //通知关闭UI
        const val CLOSE_UI = "OnCloseUI"

        //通知更新UI
        const val ON_UPDATE_UI = "OnUpdateUI"
    }

    fun notifyShowEvent(params: String) {
        notifyInternal(EventName.SHOW_UI, params)
    }

    fun notifyHideEvent(params: String) {
        notifyInternal(EventName.CLOSE_UI, params)
    }

    fun notifyUpdateEvent(params: String) {
        notifyInternal(EventName.ON_UPDATE_UI, params)
    }

    private fun notifyInternal(notifyEventName: String, param: String) {
        Log.d("combo_invoke", "send UI event notify to Unity")
        // The params string passes through unchanged, so callers build the whole payload.
        TransferBridgeFactory.loadITransferBridge().sendMessage(
            "MiHoYoSDKUIEvent", notifyEventName, param
        )
    }
}
