/*
 * Independent helpers for the download feature that share no state. They find the app's launcher
 * activity class, send an analytics event with account fields added, check whether the app is in
 * the foreground or in the task stack, and choose the small icon for notifications.
 */
package com.torvinor.module.download.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal

/**
 * Asks the package manager for every launcher activity on the device and returns the class of the
 * first one that belongs to this package. It returns null when none matches or when any step
 * throws, for example if the class cannot be loaded.
 */
internal fun getLauncherActivity(context: Context): Class<*>? {
    return try {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pm = context.packageManager
        val list = pm.queryIntentActivities(intent, 0)
        for (i in list.indices) {
            val info = list[i]
            if (info.activityInfo.packageName == context.packageName) {
                return Class.forName(info.activityInfo.name)
            }
        }
        null
    } catch (e: Exception) {
        LogUtils.d("getLauncherActivity error ,e:${e.message}")
        null
    }
}

/**
 * The receiver string becomes "type". The optional extra map is merged after "model" and "type",
 * so it can override them: "start".kibanaReport(mapOf("type" to "x")) reports type "x". The
 * account fields are added last and override extra entries with the same keys.
 */
internal fun String.kibanaReport(ext: Map<String, Any?>? = null) {
    val map = mutableMapOf<String, Any?>("model" to "download_live", "type" to this)
    ext?.let { map.putAll(it) }

    val accountChannelInternalModule = ComboInternal.accountChannelInternal()


    // open_id, uid and region are added only when present and non-empty, so a report sent before
    // login carries none of them.
    accountChannelInternalModule.loginData?.openId?.let {
        if (it.isNotEmpty()) {
            map["open_id"] = it
        }
    }

    with(accountChannelInternalModule.roleId) {
        if (!TextUtils.isEmpty(this)) {
            map["uid"] = this
        }
    }
    with(accountChannelInternalModule.serverId) {
        if (!TextUtils.isEmpty(this)) {
            map["region"] = this
        }
    }
    KibanaDataReport.getInstance().report(map)

}

/**
 * Returns false for a null context, a missing service or a null process list. Otherwise it is true
 * only if a process named exactly like the package has foreground importance, so a separately
 * named process of the app does not count.
 */
internal fun isAppForeground(context: Context?): Boolean {
    if (context == null) {
        return false
    }

    val am = context.getSystemService(Context.ACTIVITY_SERVICE) ?: return false
    val processes = (am as android.app.ActivityManager).runningAppProcesses ?: return false
    for (process in processes) {
        if (process.processName == context.packageName && process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true
        }
    }
    return false
}

/**
 * Looks up the drawable named "combo_download_icon" in the app's own package. A result of 0,
 * whether from a missing resource or a caught exception, falls back to the application icon.
 */
internal fun getSmallIconId(context: Context): Int {
    val smallIcon = try {
        context.resources.getIdentifier(
            "combo_download_icon",
            "drawable",
            context.applicationInfo.packageName
        )
    } catch (e: Exception) {
        ComboLog.w("getSmallIconId error", e)
        0
    }
    return if (smallIcon == 0) context.applicationInfo.icon else smallIcon
}

/**
 * 判断app 在任务栈中的状态
 *
 * 遍历 getRunningTasks(20) 返回的任务, 比较 topActivity 的包名与 app 的包名
 *
 * @param context 上下文
 * @return 1: 位于栈顶; 2: 在任务栈中但不在栈顶; 0: 不在任务栈中
 */
internal fun isAppAlive(context: Context): Int {
    //不在任务栈中
    val notInStack = 0

    //位于栈顶
    val top = 1

    //在任务栈中但不在栈顶
    val inStack = 2

    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Only the first 20 tasks are checked, and index 0 is the top task. No task, or a task without a
    // top activity, counts as not in the stack.
    val list = activityManager.getRunningTasks(20)
    // 判断程序是否在栈顶
    if (list.firstOrNull()?.topActivity?.packageName == context.applicationInfo.packageName) {
        return top
    } else {
        // Index 0 has already failed the check above, so any match found here is a task below the
        // top, which gives inStack.
        for (taskInfo in list) {
            if (taskInfo.topActivity?.packageName == context.applicationInfo.packageName) {
                return inStack
            }
        }
        return notInStack
    }
}
