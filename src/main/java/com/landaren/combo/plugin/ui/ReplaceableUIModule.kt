/*
 * Connects an engine-side UI bridge to the native UI layer. init subscribes to activity lifecycle
 * notifications and passes back presses and activity results to whichever UI is on top of UIStack.
 * Dispatcher turns string-named calls with JSON parameters into registration or action calls.
 * plugin_register wraps a UI name in a BridgeProxyUIEvent and hands it to ReplaceableUIManager.
 * plugin_do_action later looks that UI up by the same name and runs a numbered action on it, so
 * registration has to come first.
 */
package com.landaren.combo.plugin.ui

import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.Observer
import org.json.JSONObject

object ReplaceableUIModule : IComboModuleInterfaceRoot {
    override fun init(context: Application) {

        // Only the top UI gets these events; when the stack is empty, peek returns null and the
        // event is dropped.
        LifecycleManager.registerActivityObserver(Observer { _, arg ->
            if (arg == ActivityStatus.ON_BACK_PRESSED) {
                UIStack.peek()?.onBackPressed()
            } else if (arg == ActivityStatus.ON_ACTIVITY_RESULT) {
                val activityData = (arg as ActivityStatus).activityResultData
                // The status object may carry no result data, and in that case nothing is
                // forwarded.
                if (activityData != null) {
                    UIStack.peek()?.onActivityResult(
                        activityData.requestCode,
                        activityData.resultCode,
                        activityData.data
                    )
                }
            }
        })

    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {

    }

    object InvokeName {
        //注册的UI名称，参数：event_name
        const val REGISTER_PLUGIN_UI: String = "plugin_register"

        //事件调用
        const val DO_ACTION: String = "plugin_do_action"
    }

    object ParamsConst {
        /**
         * The same event_name key names the UI for both plugin_register and plugin_do_action.
         */
        const val REGISTER_PLUGIN_UI_NAME = "event_name"
        const val DO_ACTION_INDEX = "action_index"
        const val DO_ACTION_PARAMS = "action_params"
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null or malformed params string falls back to an empty object, so every opt lookup
            // below yields its default: an empty string or 0.
            val paramsObj = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                InvokeName.REGISTER_PLUGIN_UI -> {
                    val eventName = paramsObj.optString(ParamsConst.REGISTER_PLUGIN_UI_NAME)
                    registerPluginUIForInvoke(eventName)
                    return
                }

                InvokeName.DO_ACTION -> {
                    val eventName = paramsObj.optString(ParamsConst.REGISTER_PLUGIN_UI_NAME)
                    // optInt gives 0 when action_index is missing or not numeric, and
                    // doActionForInvoke then rejects that value.
                    val actionIndex = paramsObj.optInt(ParamsConst.DO_ACTION_INDEX)
                    val actionParams = paramsObj.optString(ParamsConst.DO_ACTION_PARAMS)
                    doActionForInvoke(
                        eventName,
                        actionIndex,
                        actionParams,
                        DefaultInvokeCallback(index, InvokeName.DO_ACTION)
                    )
                    return
                }
            }

            // An unknown name gets an error reply with code -10 only when the caller passed a
            // non-negative callback index; with a negative index no reply is sent.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(
                    -10,
                    "no such method: $functionName found in combo."
                )
            }
        }

        /**
         * No name is handled synchronously: every call returns a JSON error with ret -10 and this
         * class name.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val className = Dispatcher::class.java.name
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in $className\"}"
        }
    }

    fun registerPluginUIForInvoke(uiName: String?) {
        if (uiName.isNullOrEmpty()) {
            Log.e("ui_event", "didn't receive ui event name from unity")
            return
        }
        ReplaceableUIManager.registerInterfaceImpl(BridgeProxyUIEvent(uiName))
    }

    fun doActionForInvoke(
        uiName: String?,
        index: Int,
        params: String?,
        callback: IInvokeCallback
    ) {
        //参数异常处理
        if (uiName.isNullOrEmpty()) {
            Log.e("ui_event", "didn't receive ui event name from unity")
            return
        }
        // Action indexes start at 1. Zero, which is also the default for a missing index, and
        // negative values are dropped without any callback reply.
        if (index <= 0) {
            Log.e("ui_event", "action index <= 0, skip invoke")
            return
        }
        // Only a UI the engine draws (registered by plugin_register) has action indexes.
        val event = try { ReplaceableUIManager.getInterfaceEvent(uiName) } catch (e: RuntimeException) { null }
        if (event !is BridgeProxyUIEvent) {
            Log.e("ui_event", "no ui registered by the engine under $uiName, skip invoke")
            return
        }
        event.invokeWithActionIndex(
            index, params.run {
                if (TextUtils.isEmpty(this)) "{}" else this
            }, callback
        )
    }
}
