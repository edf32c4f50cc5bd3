/*
 * Keeps one list of IUACallback listeners shared by the whole process and runs an action on each
 * in the order they were registered. Duplicates stay in the list, so a callback registered twice
 * runs twice, and unregister removes only the first match.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule

@Deprecated("暂无替代，不过不建议新增")
object CallbackManager {
    private val callbackList = ArrayList<IUAModule.IUACallback>()

    fun registerCallback(callback: IUAModule.IUACallback) {
        callbackList.add(callback)
    }

    fun unregisterCallback(callback: IUAModule.IUACallback) {
        callbackList.remove(callback)
    }

    fun clearCallback() {
        callbackList.clear()
    }

    fun callbackInvoke(action: (IUAModule.IUACallback) -> Unit) {
        callbackList.forEach {
            action.invoke(it)
        }
    }
}
