/*
 * Keeps notice-related state in preferences and builds notice URLs. It stores the announcement URL
 * and reads the role id, level and server id from the account channel. It merges query parameters
 * into a URI, including a fixed common set, and joins uid, region and a number into one string. A
 * string set is kept per day under a JSON map keyed by the current yyyyMMdd date; getTodaySet
 * reads only today's entry and updateTodaySet rewrites the map with only today.
 */
package com.torvinor.module.notice.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.support.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

object NoticeUtils {

    private const val ANNOUNCE_URL = "announce_url"
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    fun saveAnnounceUrl(context: Context?, url: String?) {
        PreferenceTools.saveString(context, ANNOUNCE_URL, url)
    }

    fun getAnnounceUrl(context: Context?): String {
        return PreferenceTools.getString(context, ANNOUNCE_URL)
    }

    fun showToast(key: String?) {
        ToastUtils.show(getString(key))
    }

    fun getString(key: String?): String? {
        return BaseInfo.getInstance().getString(key)
    }

    fun getLevel(): String {
        return ComboInternal.accountChannelInternal().roleLevel
    }

    fun getUid(): String {
        return ComboInternal.accountChannelInternal().roleId
    }

    fun getRegion(): String {
        return ComboInternal.accountChannelInternal().serverId
    }

    /**
     * An empty or null uri gives "", while a missing key gives null from getQueryParameter.
     */
    fun getUriQuery(uri: String?, key: String?): String? {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        return Uri.parse(uri).getQueryParameter(key)
    }

    /**
     * Existing names keep their order and are replaced only by a non-empty value in params. Each
     * matched entry is removed from the caller's map, so only new names are left to append.
     * Example: "a?x=1&y=2" with {x="9", y="", z="3"} gives "a?x=9&y=2&z=3".
     */
    fun replaceOrAddQuery(uri: String?, params: MutableMap<String, String>?): String {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        val oldUri = Uri.parse(uri)
        val newUriBuilder = oldUri.buildUpon().clearQuery()

        // queryParameterNames is a set, so a repeated name keeps just its first value.
        val queryNames = oldUri.queryParameterNames
        for (queryName in queryNames) {
            val queryValue = if (params != null && params.containsKey(queryName)) {
                when {
                    !TextUtils.isEmpty(params[queryName]) -> params[queryName]
                    else -> oldUri.getQueryParameter(queryName)
                }.also {
                    params.remove(queryName)
                }
            } else {
                oldUri.getQueryParameter(queryName)
            }
            newUriBuilder.appendQueryParameter(queryName, queryValue)
        }

        if (params != null) {
            for ((key, value) in params) {
                if (!TextUtils.isEmpty(value)) {
                    newUriBuilder.appendQueryParameter(key, value)
                }
            }
        }

        return newUriBuilder.build().toString()
    }

    /**
     * Each of these four keys overwrites an existing parameter of the same name, or is appended
     * after the others.
     */
    fun appendCommonQuery(uri: String?): String {
        val params = mutableMapOf(
            "region" to getRegion(),
            "bundle_id" to SDKConfig.instance.activity.applicationInfo.packageName,
            "platform" to "android",
            "channel_id" to SDKInfo.channelId.toString()
        )
        return replaceOrAddQuery(uri, params)
    }

    /**
     * Only one trailing "?" is cut, so "a?" becomes "a" and "a?b=1" is left as it is.
     */
    fun removeLastChar(url: String?): String? {
        if (url != null && url.endsWith("?")) {
            return url.substring(0, url.length - 1)
        }
        return url
    }

    fun getTodaySet(context: Context): MutableSet<String> {
        val key = dateFormat.format(Date())

        val all = GsonUtils.toMaps(PreferenceTools.getString(context, "combo_sdk_pic_notice_no_interruptions", "no_interruptions"))
        if (all.isNullOrEmpty()) {
            return mutableSetOf()
        }

        // Entries under any other date are ignored, so the set is empty again on a new day.
        val list = all[key] as List<String>? ?: return mutableSetOf()
        return list.toMutableSet()
    }

    /**
     * The whole stored map is replaced, so entries for earlier days are dropped on every save.
     */
    fun updateTodaySet(context: Context, data: MutableSet<String>) {
        PreferenceTools.saveString(context, "combo_sdk_pic_notice_no_interruptions", "no_interruptions",
            GsonUtils.toString(mapOf(dateFormat.format(Date()) to data)))
    }

    /**
     * Example: uid "100", region "s1" and id 7 give "100_s1_7".
     */
    fun getPicShowValue(id: Int): String {
        return "${getUid()}_${getRegion()}_$id"
    }
}
