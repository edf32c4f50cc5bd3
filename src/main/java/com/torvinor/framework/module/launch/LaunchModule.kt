/*
 * Routes launch commands, named by string, to the LaunchHander singleton, or answers some queries
 * directly. invoke runs commands by name and ignores unknown names. invokeReturn answers queries
 * as strings and returns an empty string for unknown names. Permission results are forwarded to
 * the same handler instance. The other lifecycle hooks do nothing.
 */
package com.torvinor.framework.module.launch

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.NotificationManagerCompat
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog

/**
 * @类说明 游戏启动阶段模块
 */
class LaunchModule : BaseModule() {
    companion object {
        /**
         * Points at the single instance built inside LaunchHolder, so every access shares one
         * module object.
         */
        var instance: LaunchModule = LaunchHolder.holder
    }

    private object LaunchHolder {
        val holder = LaunchModule()
    }

    override fun init() {

    }

    override fun invoke(funcName: String, params: String?) {
        // Logs every call, then matches funcName exactly. Names not listed fall through with no
        // action and no error. params is passed on unparsed and may be null.
        ComboLog.i("invoke funcName $funcName params $params")
        when (funcName) {
            "launch_request_permission" -> LaunchHander.instance.requestPermission(params)
            "launch_open_url" -> LaunchHander.instance.openUrl(params)
            "launch_open_notification_setting" -> LaunchHander.instance.openNotificationSetting()
            "launch_show_notification" -> LaunchHander.instance.showNotification(params)
            "launch_show_user_agreement" -> LaunchHander.instance.showUserAgreement()
            "launch_del_notification" -> LaunchHander.instance.delNotification(params)
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String? {
        // Results are turned into strings; for example, a Boolean becomes "true" or "false".
        ComboLog.i("invoke return funcName $funcName , params $params")
        when (funcName) {
            "launch_is_permission_open" -> return LaunchHander.instance.isPermissionOpen(params).toString()
            "launch_is_notification_open" -> {
                // Reads the activity held by SDKConfig, so that activity must be set before this
                // query.
                val notificationManagerCompat = NotificationManagerCompat.from(SDKConfig.instance.activity)
                return notificationManagerCompat.areNotificationsEnabled().toString()
            }
            "launch_get_disk_free_space" -> {
                val externalStorageRef=Environment.getExternalStorageDirectory()
                // Free bytes on the primary external storage volume, as a decimal string.
                return externalStorageRef.freeSpace.toString()
            }
            else -> return ""
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // Always returns an empty string, whatever the input.
        return ""
    }

    override fun appOnCreate(app: Application) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onStop() {

    }

    override fun onStart() {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onBackPressed() {

    }

    override fun onDestroy() {

    }

    override fun attachBaseContext(context: Context, params: String?) {

    }

    override fun setDevParams(params: String) {

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>?, grantResults: IntArray?) {
        // The only lifecycle callback that does anything here. It passes the request code and the
        // possibly null arrays, unchanged, to the handler.
        LaunchHander.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
