/*
 * Serves the game's launch-time requests: showing and removing local notifications, opening the
 * notification settings screen, routing URLs to a fixed app or the browser, and checking and
 * requesting runtime permissions. Permission results arrive later: requestPermission stores the
 * callback under a request code in permissionCallbacks, and the observer registered in init routes
 * the activity's answer to onRequestPermissionsResult, which removes and answers it. All screen
 * work goes through SDKConfig's current activity, so that activity must be set before any method
 * here runs.
 */
package com.torvinor.framework.module.launch

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import java.net.URLEncoder
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

/**
 * Single shared instance built through the holder object.
 */
class LaunchHandler private constructor() {
    private object LaunchHolder {
        /**
         * Built once, when getInstance first touches LaunchHolder, through JVM class
         * initialization.
         */
        val holder = LaunchHandler()
    }

    companion object {
        @JvmStatic
        fun getInstance(): LaunchHandler = LaunchHolder.holder
    }

    /**
     * Permission answers come back through the activity (TorviNor.onRequestPermissionsResult).
     */
    init {
        // Registered once in the constructor; other activity events are ignored, and a null
        // request code becomes 0, which onRequestPermissionsResult drops as out of range.
        LifecycleManager.registerActivityObserver(Observer { _, arg ->
            if (arg == ActivityStatus.ON_REQUEST_PERMISSION_RESULT) {
                (arg as ActivityStatus).requestPermissionResultData?.run {
                    onRequestPermissionsResult(requestCode ?: 0, permission, grantResult)
                }
            }
        })
    }

    /**
     * Offset added to 1000 to form permission request codes; requestPermission resets it before
     * the code reaches 2000.
     */
    var permissionIndex = 0

    /**
     * The caller waiting on each pending request code.
     */
    private val permissionCallbacks = HashMap<Int, IInvokeCallback>()

    fun showNotification(params: String?) {
        try {
            // Missing keys do not throw: optInt gives 0 and optString gives an empty string.
            val json = JSONObject(params)
            // Empty channel arguments select the default channel; the notification closes on tap
            // and has no tap action.
            NotificationUtils.show(
                SDKConfig.instance.activity,
                json.optInt("id"),
                json.optString("title"),
                json.optString("content"),
                true,
                "",
                "",
                "",
                null
            )
        } catch (e: JSONException) {
            // Malformed JSON is only logged; nothing is shown and nothing is reported back.
            ComboLog.e("show notification error", e)
        }
    }

    fun delNotification(params: String?) {
        try {
            // The result is discarded; this only throws for non-numeric text so nothing is
            // deleted. A null skips the check, and 0 is the fallback passed on.
            params?.toInt();
            NotificationUtils.delNotification(
                SDKConfig.instance.activity,
                FrameworkTools.stringToIntSafely(params, 0)
            )
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    /**
     * 打开app通知权限界面
     */
    fun openNotificationSetting() {
        val intent = Intent()
        val pkName = SDKConfig.instance.activity.applicationContext.packageName
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
            TODO("VERSION.SDK_INT < DONUT")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the public settings action and package extra are used; older
            // versions get the literal action and extras below.
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkName)
            intent.putExtra("app_uid", SDKConfig.instance.activity.applicationInfo.uid)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", pkName)
            intent.putExtra("app_uid", SDKConfig.instance.activity.applicationInfo.uid)
        }
        // Not guarded, so a device with no screen for this action throws to the caller.
        SDKConfig.instance.activity.startActivity(intent)
    }

    ///////////////////////////////////////////////////////////////////////////
    // openUrl
    ///////////////////////////////////////////////////////////////////////////
    private val mysUrls =
        linkedMapOf<String, String>(
            "article/" to "mihoyobbs://article/",
            "topicDetail/" to "mihoyobbs://topic/",
            "accountCenter/" to "mihoyobbs://user/"
        )

    /**
     * Keys are tried in insertion order and the first match wins. The key's position picks the
     * parsing rule in getUrlValue (0 article, 1 topicDetail, 2 accountCenter), so reordering the
     * map changes parsing.
     */
    fun openUrl(url: String?) {
        // E.g. a link ending in "/article/87029394" matches key 0, getUrlValue returns "87029394",
        // and the app is asked to open the mapped prefix plus that id.
        mysUrls.forEach { (key, value) ->
            if (url?.contains(key) == true) {
                // A link without a usable id is handled like any other URL below.
                val urlValue = getUrlValue(url, mysUrls.keys.indexOf(key)) ?: return@forEach
                openMYSAppOrChrome(url, value + urlValue)
                // Returns from openUrl itself, so later keys and the fallbacks are skipped once
                // one link is tried.
                return
            }
        }
        // Other URLs on this host are URL-encoded into an openURL deep link.
        if (url?.contains("bbs.landaren.com") == true) {
            // The whole url is form-encoded, so ":", "/", "?" and "=" become percent escapes and
            // spaces become "+".
            openMYSAppOrChrome(url, "mihoyobbs://openURL?url=" + URLEncoder.encode(url))
            return
        }
        // Anything left, including null, goes to the generic browser path.
        openChrome(url)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 动态权限
    ///////////////////////////////////////////////////////////////////////////
    fun isPermissionOpen(permission: String?): Boolean {
        // A null or empty permission is reported as already open.
        if (TextUtils.isEmpty(permission)) {
            ComboLog.e("request permission but the params is null")
            return true
        } else {
            return PermissionUtils.checkPermission(SDKConfig.instance.activity, permission)
        }
    }

    fun requestPermission(permission: String?, callback: IInvokeCallback) {
        // request codes cycle within [1000, 2000)
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }
        // E.g. index 999 gives code 1999 and leaves 1000, so the next call resets it and gets 1000
        // again.
        val requestCode = 1000 + permissionIndex++
        // When this returns true, state 0 is sent at once; otherwise the callback waits for the
        // result of this request code.
        if (PermissionUtils.checkPermission(
                SDKConfig.instance.activity,
                requestCode, permission
            )
        ) {
            // No entry is stored on this path, so a later result for this code finds no callback.
            callbackPermission(callback, 0)
        } else {
            // A second request under the same code, after the codes wrap, replaces the earlier
            // callback.
            permissionCallbacks[requestCode] = callback
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: List<String>?,
        grantResults: IntArray?
    ) {
        // The != false test treats null the same as empty; neither sends a callback.
        if (permissions?.isEmpty() != false || grantResults?.isEmpty() != false) {
            // Returning here leaves any callback stored under requestCode pending.
            return
        }
        // Only codes from the range requestPermission uses are handled here.
        if (requestCode < 1000 || requestCode >= 2000) {
            return
        }
        // Removing it makes the callback answer once; a repeated result for the same code finds
        // nothing.
        val callback = permissionCallbacks.remove(requestCode) ?: return
        // Only the first result counts; 0 is PERMISSION_GRANTED. States sent: 0 granted, 1 denied
        // with checkShow true, 2 denied with checkShow false.
        val grant = grantResults[0] == 0
        if (grant) {
            callbackPermission(callback, 0)
        } else if (!PermissionUtils.checkShow(SDKConfig.instance.activity, permissions[0])) {
            callbackPermission(callback, 2)
        } else {
            callbackPermission(callback, 1)
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // 辅助
    ///////////////////////////////////////////////////////////////////////////
    private fun openMYSAppOrChrome(url: String?, uri: String?) {
        ComboLog.d("open app or chrome $url , $uri")
        val data = Uri.parse(uri)
        val intent = Intent(Intent.ACTION_VIEW, data)
        // Restricting the package means only that app may handle the link; if none matches,
        // startActivity throws and the original url falls back to the browser path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.`package` = "com.landaren.hyperion"
        }
        // NEW_TASK lets the target app start in its own task instead of the game's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            // The browser gets the original web url, not the deep link.
            openChrome(url)
        }
    }

    /**
     * No package is set, so any app handling the URL may open it; failures are only logged.
     */
    private fun openChrome(url: String?) {
        try {
            // A null url makes Uri.parse throw, which is caught and logged like any other failure.
            val data = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, data)
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    /**
     * Uses the last path segment without its query, e.g. "x/article/123?a=1" gives "123". Types 0
     * and 1 must be numeric or null is returned; type 2 returns the "id" query parameter.
     */
    private fun getUrlValue(url: String?, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        // A trailing slash, as in "x/article/", leaves an empty last part, which fails the number
        // check and gives null.
        val pathParts = url?.split("/")
        var param = pathParts?.last()  //eg:87029394.html?param=1
        val queryParts = param?.split("?")
        param = queryParts?.get(0)
        try {
            // Called only for the NumberFormatException; the parsed number is unused.
            if (type != 2) {
                param?.toInt()
            }
            // Types 0 and 1 check the url for their own key again, so a type that does not match
            // the url returns null.
            when (type) {
                0 -> {
                    if (url?.contains("article/") == true) {
                        return param
                    }
                }
                1 -> {
                    if (url?.contains("topicDetail/") == true) {
                        return param
                    }
                }
                2 -> {
                    if (url?.contains("accountCenter/") == true) {
                        // Null when the link has no id parameter; getQueryParameter returns the
                        // value decoded.
                        return getQuery(url, "id")
                    }
                }
            }
        } catch (e: NumberFormatException) {
        }
        // Reached for a non-numeric id, or when the url does not contain the key for its type.
        return null
    }

    private fun getQuery(url: String, name: String): String? {
        return Uri.parse(url).getQueryParameter(name)
    }

    /**
     * The state is the answer's code: 0 granted, 1 denied, 2 denied for good (not asked again).
     */
    private fun callbackPermission(callback: IInvokeCallback, state: Int) {
        // Callers get only two messages; the state alone tells a plain denial from a permanent
        // one.
        callback.callback(state, if (state == 0) "permission granted" else "permission denied")
    }


}
