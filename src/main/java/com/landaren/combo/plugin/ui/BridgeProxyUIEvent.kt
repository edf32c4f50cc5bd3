/*
 * Turns a combo UI's show, close and update calls into JSON messages sent through UIEventNotify,
 * and routes actions that come back by a numeric index. ProxyElementsManager wraps each registered
 * element in a ProxyComboElement with its own action index. Those indices go out in every message,
 * and invokeWithActionIndex matches them to run the wrapped invocation. updateUI writes new values
 * onto the stored wrappers, so later show or close messages carry them too.
 */
package com.landaren.combo.plugin.ui

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class BridgeProxyUIEvent(interfaceId: String) :
    AbstractComboUIEvent<IUILifecycle>(interfaceId, ProxyElementsManager(interfaceId)) {

    fun invokeWithActionIndex(action: Int, params: String?, callback: IInvokeCallback) {
        // The search scans every wrapper and takes the first match. Re-registering an id gives it
        // a new index, so if A and B get 1 and 2 and A is registered again as 3, index 1 is no
        // longer found.
        val invocation = proxyElementsManager()
            .findInvocationByActionIndex(action)
        // For an unknown index, only a log line is written and the callback is never called.
        if (invocation == null) {
            Log.e("ui_event", "didn't find invocation with index:$action")
            return
        }
        // A null params becomes an empty object.
        invocation.invoke(JSONObject(params ?: "{}"), object : INormalCallback {
            override fun onSuccess(response: String) {
                callback.callbackSuccess(response)
            }

            override fun onFailed(code: Int, error: Exception) {
                // A failure whose exception has no message is reported with an empty string.
                callback.callback(code, error.message ?: "")
            }
        })
    }

    override fun show() {
        // The full message lists every registered wrapper, not just the ones changed.
        UIEventNotify.notifyShowEvent(proxyElementsManager().toTransferMessage())
    }

    override fun close() {
        UIEventNotify.notifyHideEvent(proxyElementsManager().toTransferMessage())
    }

    override fun updateUI(elements: List<ComboElement>) {
        // Only elements whose ids are already registered reach the message; others are dropped.
        UIEventNotify.notifyUpdateEvent(proxyElementsManager().toTransferMessage(elements))
    }

    override fun getLifecyclePresenter(): IUILifecycle = object : IUILifecycle {
        override fun needTraceUIStack(): Boolean {
            // These four interface ids are excluded from UI stack tracing; every other id returns
            // true.
            return !setOf(
                "Common.Toast",
                "Common.Loading",
                "Common.LoadingToast",
                "Login.SuccessTip",
            ).contains(interfaceId)
        }

        override fun onCreate() {}

        override fun onDestroy() {}
    }

    /**
     * This cast holds only while elementsManager() returns the ProxyElementsManager given to the
     * superclass constructor.
     */
    private fun proxyElementsManager() = elementsManager() as ProxyElementsManager

    /**
     * Copies the real element's values once, when it is built; later changes reach it only through
     * toTransferMessage(elements).
     */
    private class ProxyComboElement(
        @SerializedName("action_index")
        val actionId: Int,
        realComboElement: ComboElement
    ) : ComboElement(realComboElement.id) {
        @SerializedName("hint_text")
        override var hintText: String? = null
            internal set

        @SerializedName("is_check")
        override var isChecked = false

        init {
            invocation = realComboElement.invocation
            text = realComboElement.text
            visible = realComboElement.visible
            hintText = realComboElement.hintText
            isChecked = realComboElement.isChecked
        }
    }

    private class ProxyElementsManager(
        private val interfaceId: String
    ) : IElementsManager {
        /**
         * Starts at 1, and getAndIncrement gives concurrent registrations distinct indices.
         */
        private val idGenerator = AtomicInteger(1)
        private val elements: MutableMap<String, ProxyComboElement> = ConcurrentHashMap<String, ProxyComboElement>()

        override fun registerElement(element: ComboElement) {
            // This is a prefix check only: for UI "Common.Toast", an id of "Common.Toast.ok"
            // passes and "Login.ok" throws.
            if (!element.id.startsWith(interfaceId)) {
                throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
            }
            // A repeated id replaces the earlier wrapper and its index.
            elements[element.id] = ProxyComboElement(
                idGenerator.getAndIncrement(),
                element
            )
        }

        /**
         * Returns the wrapper, not the element that was registered.
         */
        override fun getElement(elementId: String): ComboElement =
            elements[elementId] ?: throw RuntimeException("cannot found.")

        /**
         * A snapshot of the registered elements, so a re-registered UI keeps them.
         */
        override fun elements(): List<ComboElement> = elements.values.toList()

        fun findInvocationByActionIndex(index: Int) =
            elements.values.firstOrNull { it.actionId == index }?.invocation


        fun toTransferMessage(): String {
            val model = TransferModel().also {
                it.uiName = interfaceId
            }
            elements.forEach {
                model.elements.add(it.value)
            }
            return GsonUtils.toString(model)
        }

        fun toTransferMessage(elementsNeedUpdate: List<ComboElement>): String {
            // only update the invocation and view(title/visible/hint/check)
            val model = TransferModel().also {
                it.uiName = interfaceId
            }
            elementsNeedUpdate.forEach {
                // Ids with no registered wrapper are skipped silently.
                val needUpdate = elements[it.id]
                if (needUpdate != null) {
                    needUpdate.invocation = it.invocation
                    needUpdate.text = it.text
                    needUpdate.visible = it.visible
                    needUpdate.hintText = it.hintText
                    needUpdate.isChecked = it.isChecked
                    model.elements.add(needUpdate)
                }
            }
            return GsonUtils.toString(model)
        }

        /**
         * Serializes as {"event_name": ..., "element_data": [...]}.
         */
        private class TransferModel {
            @SerializedName("event_name")
            var uiName = ""

            @SerializedName("element_data")
            val elements = ArrayList<ComboElement>()
        }
    }
}
