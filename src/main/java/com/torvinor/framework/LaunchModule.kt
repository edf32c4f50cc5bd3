/*
 * Exposes launch-related operations (opening URLs, permissions, notifications, free disk space,
 * the user agreement and an auto-test flag) to a name-based dispatcher. The nested Dispatcher
 * matches an incoming function name against the constants below and calls the matching method,
 * turning a null parameter into an empty string first. Calls that answer later go through invoke,
 * which wraps the caller's index in a DefaultInvokeCallback. Calls that answer at once go through
 * invokeReturn and return a string. Most work is handed to the LaunchHandler singleton or to
 * ComboInternal.uaInternal().
 */
package com.torvinor.framework

import android.app.Application
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.launch.LaunchHandler
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IUAModule

object LaunchModule : IComboModuleInterfaceRoot {
    /**
     * Names matched by the Dispatcher: IS_PERMISSION_OPEN, IS_NOTIFICATION_OPEN and
     * GET_DISK_FREE_SPACE are handled only by invokeReturn; the rest only by invoke.
     */
    private const val OPEN_URL = "open_url"
    private const val REQUEST_PERMISSION = "request_permission"
    private const val IS_PERMISSION_OPEN = "is_permission_open"
    private const val IS_NOTIFICATION_OPEN = "is_notification_open"
    private const val DEL_NOTIFICATION = "del_notification"
    private const val SHOW_NOTIFICATION = "show_notification"
    private const val OPEN_NOTIFICATION_SETTING = "open_notification_setting"
    private const val GET_DISK_FREE_SPACE = "get_disk_free_space"
    private const val SHOW_USER_AGREEMENT = "show_user_agreement"
    private const val SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters"
    private const val ENABLE_AUTO_TEST = "enable_auto_test"

    fun openUrl(params: String?) {
        LaunchHandler.getInstance().openUrl(params)
    }

    fun enableAutoTest(params: String?) {
        // parseBoolean is true only for "true" in any case, so any other text, including the empty
        // string the Dispatcher passes for null, sets false; if uaInternal() returns null nothing
        // is set.
        ComboInternal.uaInternal()?.setSkipFlag(java.lang.Boolean.parseBoolean(params))
    }

    @Suppress("unused")
    fun isPermissionOpen(params: String?): Boolean {
        return LaunchHandler.getInstance().isPermissionOpen(params)
    }

    @Suppress("unused")
    fun requestPermission(params: String?, callback: IInvokeCallback) {
        LaunchHandler.getInstance().requestPermission(params, callback)
    }

    @Suppress("unused")
    fun isNotificationOpen(): Boolean {
        // Asks the system whether notifications are enabled for the app, using the activity held
        // in SDKConfig.instance.
        return NotificationManagerCompat.from(SDKConfig.instance.activity).areNotificationsEnabled()
    }

    @Suppress("unused")
    fun getDiskFreeSpace(): String {
        val file = Environment.getExternalStorageDirectory()
        // File.freeSpace is in bytes, so 1 GiB free comes back as "1073741824".
        return file.freeSpace.toString()
    }

    fun openNotificationSetting() {
        LaunchHandler.getInstance().openNotificationSetting()
    }

    fun showNotification(params: String?) {
        LaunchHandler.getInstance().showNotification(params)
    }

    fun deleteNotification(params: String?) {
        LaunchHandler.getInstance().delNotification(params)
    }

    /**
     * 展示协议，需要协议提供机制. 提供UI组件并且实现协议和隐私服务
     */
    fun showUserAgreement(callback: IInvokeCallback) {
        // Result codes: 1 when skipped, 0 on accept, -1 on refuse; onShown reports nothing, and if
        // uaInternal() is null the callback is never called.
        ComboInternal.uaInternal()?.show(object : IUAModule.IUACallback {
            override fun onSkip(reason: String) {
                callback.callback(1, "agree user agreement | not updated")
            }

            override fun onShown() {
            }

            override fun onAccept() {
                callback.callback(0, "agree user agreement")
            }

            override fun onRefuse() {
                callback.callback(-1, "refuse user agreement")
            }
        })
    }

    /**
     * 展示协议，需要协议提供机制. 提供UI组件并且实现协议和隐私服务
     */
    fun showUserAgreementWithParams(params: String?, callback: IInvokeCallback) {
        // The !! throws on null params; calls through the Dispatcher always pass a non-null string
        // because invoke maps null to "".
        ComboInternal.uaInternal()?.showWithParams(params!!, object : IUAModule.IUACallback {
            override fun onSkip(reason: String) {
                callback.callback(1, "agree user agreement | not updated")
            }

            override fun onShown() {
            }

            override fun onAccept() {
                callback.callback(0, "agree user agreement")
            }

            override fun onRefuse() {
                callback.callback(-1, "refuse user agreement")
            }
        })
    }

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Every handler below receives a non-null string; a null params arrives as "".
            val jsonParams = params ?: ""
            when (functionName) {
                OPEN_URL -> {
                    openUrl(jsonParams)

                }

                REQUEST_PERMISSION -> {
                    // The index and name travel in DefaultInvokeCallback so the asynchronous
                    // result reaches the caller that made this call.
                    requestPermission(jsonParams, DefaultInvokeCallback(index, functionName))

                }

                DEL_NOTIFICATION -> {
                    deleteNotification(jsonParams)

                }

                SHOW_NOTIFICATION -> {
                    showNotification(jsonParams)

                }

                OPEN_NOTIFICATION_SETTING -> {
                    openNotificationSetting()

                }

                SHOW_USER_AGREEMENT -> {
                    showUserAgreement(DefaultInvokeCallback(index, functionName))

                }

                SHOW_USER_AGREEMENT_WITH_PARAMETERS -> {
                    showUserAgreementWithParams(jsonParams, DefaultInvokeCallback(index, functionName))

                }

                ENABLE_AUTO_TEST -> {
                    enableAutoTest(jsonParams)

                }

                else -> {
                    // A negative index gets no reply; for example invoke("foo", null, 3) answers
                    // -10 with "no such method: foo found in combo.", while index -1 answers
                    // nothing.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        /**
         * Synchronous path; booleans come back as "true" or "false", and the disk space as a byte
         * count.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val jsonParams = params ?: ""
            // An unknown name returns a JSON error string with ret "-10" and the Dispatcher's
            // class name instead of throwing.
            return when (functionName) {
                IS_PERMISSION_OPEN -> {
                    isPermissionOpen(jsonParams).toString()
                }

                IS_NOTIFICATION_OPEN -> {
                    isNotificationOpen().toString()
                }

                GET_DISK_FREE_SPACE -> {
                    getDiskFreeSpace()
                }

                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
                }
            }
        }

    }
}
