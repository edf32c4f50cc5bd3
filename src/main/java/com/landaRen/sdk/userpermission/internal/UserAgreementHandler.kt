/*
 * Singleton that decides whether the user agreement screen must be shown, and keeps the user's
 * answer in SharedPreferences. init stores the caller's settings and loads a language string map
 * from assets and a game config map. It must run before load, because load and the cache helpers
 * read context, language, appid and the other fields it sets. load reads the cached
 * ProtocolCacheEntity for the device (at launch) or for the user, starts UserAgreementActivity
 * when needed, then asks the server for the latest protocol version and writes any change back to
 * the cache. onAccept and onRefuse write needShow -1 or 1 into the same cache entry.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.userpermission.internal.entity.GetProtocolEntity
import com.landaRen.sdk.userpermission.internal.entity.ProtocolCacheEntity
import com.landaRen.sdk.userpermission.internal.entity.ReqGetProtocolEntity
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.torvinor.support.base.H
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * The private constructor leaves instance, backed by Holder, as the only way to reach the shared
 * state below.
 */
class UserAgreementHandler private constructor() {
    companion object {
        /**
         * assets文件名
         */
        const val RES_PATH = "sdk/s/%s.json"

        /**
         * SharedPreferences名称
         */
        const val NAME = "user_agreement"

        /**
         * SharedPreferences key prefix
         */
        const val LOCAL_KEY = "protocol_"

        /**
         * 获取实例
         */
        val instance: UserAgreementHandler
            get() = Holder.holder
    }

    //语言参数
    var s: Map<String, String> = HashMap()
    var context: Context? = null
    var type: String? = ""
    var appid: String? = ""
    var biz: String? = ""
    var language: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var userId: String? = ""
    var game: String? = ""

    var initCallback: InitCallback? = null
    var callback: LoadCallback? = null
    /**
     * hide finishes whatever activity is stored here and does nothing while it is null.
     */
    var showActivity: Activity? = null

    //用于配置是否显示消息
    var protocal = true
    /**
     * Starts as an empty map and is replaced only if config_ua.json can be read.
     */
    var gameResource: MutableMap<String, String> = LinkedHashMap()


    fun init(
        context: Context?,
        game: String?,
        biz: String?,
        appid: String?,
        language: String?,
        channelId: String?,
        type: String?,
        channelVersion: String?,
        callback: InitCallback?
    ) {
        // Only the application context is kept, so this long-lived singleton holds no activity.
        this.context = context?.applicationContext
        this.game = game
        this.biz = biz
        this.type = type
        this.appid = appid
        this.language = language
        this.channelId = channelId
        this.channelVersion = channelVersion
        this.initCallback = callback
        // For example, language "en" gives "sdk/s/en.json".
        val path = String.format(RES_PATH, language)
        // s is passed in while it is still the empty initial map, so onParseS falls through to
        // parseS and reads the file from assets.
        onParseS(path, s)
        onParseGameResource()
    }

    fun load(onLaunch: Boolean, userId: String, callback: LoadCallback?) {
        this.userId = userId
        this.callback = callback
        // A null result means nothing is stored yet under this device or user key.
        val localMsg = getLocalMessage(userId, onLaunch)
        // 是否需要展示
        val needShow = localMsg == null || localMsg.needShow != -1
        // At launch the screen is shown whenever needed; otherwise it also requires protocal,
        // which setConfig sets.
        if (needShow && (!onLaunch && protocal || onLaunch)) {
            val intent =
                Intent(context, UserAgreementActivity::class.java)
            if (!TextUtils.isEmpty(type)) {
                intent.putExtra("type", type)
            }
            if (localMsg != null) {
                intent.putExtra("update_major", localMsg.isUpdate)
            }
            intent.putExtra("is_on_launch", onLaunch)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context?.startActivity(intent)
            callback?.onShow()
        } else {
            callback?.onNotShow()
        }
        // The version check runs whether or not the screen was shown; passing needShow keeps a
        // reply from overriding a screen that is already decided.
        getProtocol(localMsg, needShow, onLaunch, true)
    }

    fun hide() {
        if (showActivity != null) {
            showActivity!!.finish()
        }
    }

    /**
     * 根据配置来判断是否显示
     *
     * @param isOpen 是否显示
     */
    fun setConfig(isOpen: Boolean) {
        protocal = isOpen
    }

    /**
     * 获取协议信息
     *
     * @param cacheEntity protocol info
     */
    private fun getProtocol(
        cacheEntity: ProtocolCacheEntity?, isShow: Boolean, onLaunch: Boolean, dealResult: Boolean = true
    ) {
        // appid and language must be non-null by now, since both are asserted here.
        val entity = ReqGetProtocolEntity(
            appid!!, language!!, channelId
        )
        if (!onLaunch) {
            entity.major = if (cacheEntity == null) 0 else cacheEntity.major
            entity.minimum = if (cacheEntity == null) 0 else cacheEntity.minimum
        } else {
            entity.major =
                if (cacheEntity == null) 0 else cacheEntity.major
            entity.minimum = if (cacheEntity == null) 0 else cacheEntity.minimum
        }
        OkhttpHelper.get(
            H.base + "combo/granter/api/compareProtocolVersion",
            entity.toMap(),
            H.getHeader(),
            object : SimpleCallback<GetProtocolEntity>() {
                override fun onUiSuccess(entity: GetProtocolEntity?) {
                    if (entity == null) {
                        return
                    }
                    // load always passes true, so only other callers can drop the reply.
                    if (!dealResult) {
                        return
                    }
                    // Read again: the user may have answered while the request was under way.
                    val cacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
                    if (entity.isModified) {
                        if (!isShow) {
                            // For example, server major 3 against cached 2 gives 1, so needShow
                            // becomes 1 and isUpdate true; an equal major gives -1 and no screen
                            // next time.
                            val needShow = entity.protocol.major - cacheEntity.major > 0
                            cacheEntity.needShow = if (needShow) 1 else -1
                            cacheEntity.isUpdate = needShow
                        }
                        cacheEntity.major = entity.protocol.major
                        cacheEntity.minimum = entity.protocol.minimum
                        saveLocalMessage(userId, onLaunch, cacheEntity)
                    }
                }

                // On failure the cache is left as it was, so the next load decides from the old
                // entry.
                override fun onUiFailure(code: Int, msg: String?) {
                }
            }
        )
    }

    /**
     * 接受协议
     */
    fun onAccept(onLaunch: Boolean) {
        // Uses the userId from the last load, so onLaunch must match the value given to load or a
        // different preference key is written.
        val cacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        cacheEntity.needShow = -1
        saveLocalMessage(userId, onLaunch, cacheEntity)
    }

    /**
     * 拒绝协议
     */
    fun onRefuse(onLaunch: Boolean) {
        val cacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        cacheEntity.needShow = 1
        saveLocalMessage(userId, onLaunch, cacheEntity)
    }

    /**
     * 解析资源文件
     *
     * @param s 语言包资源
     */
    fun onParseS(path: String, s: Map<String, String>?) {
        // A null or empty map triggers parsing from assets; any other map is used as given.
        if (s == null || s.isEmpty()) {
            parseS(path, false, false)
        } else {
            this.s = s
        }
    }

    /**
     * 解析资源文件
     * 失败时先尝试系统语言，再尝试默认语言
     * @param isSystem 当前路径是否为系统语言
     * @param stop 失败后不再重试
     */
    fun parseS(path: String, isSystem: Boolean, stop: Boolean): Boolean {
        // A failed read tries at most three paths. First the given one, then the system language
        // from UPTools (isSystem true), then "en" or "zh-cn" chosen by H.isOS() with stop true,
        // after which it returns false.
        if (context == null) {
            return false
        }
        try {
            val input = context!!.assets.open(path)
            val json = Tools.readByIs(input)
            s = GsonUtils.toMaps<String>(json).toMap()
            // language is reset to the file stem that actually loaded, e.g. "sdk/s/en.json" gives
            // "en". This also changes the preference key used by getLocalMessage and
            // saveLocalMessage.
            language = path.substring("sdk/s/".length, path.length - ".json".length)
            return true
        } catch (e: IOException) {
            LogUtils.w("load resource failed", e)
            // 重试直接返回
            if (stop) {
                return false
            }
            return if (isSystem) {
                val newPath = if (H.isOS()) String.format(RES_PATH, "en") else String.format(RES_PATH, "zh-cn")
                parseS(newPath, false, true)
            } else {
                // 尝试系统语言
                val newPath = String.format(RES_PATH, UPTools.getLanguage(context))
                parseS(newPath, true, false)
            }
        }
    }


    /**
     * 获得string value，如果没找到返回key
     *
     * @param key the key of s-key-value
     */
    fun getString(key: String): String? {
        // A missing key is returned as its own value, so callers always get some text to show.
        return if (s.containsKey(key)) s[key] else key
    }

    /**
     * @return type是否为bh3
     */
    val isBh3: Boolean
        get() = type == "bh3"

    /**
     * 解析游戏配置文件
     */
    private fun onParseGameResource() {
        try {
            if (context == null) {
                LogUtils.e("context is null")
                return
            }
            // An IOException is swallowed, leaving gameResource as it was.
            gameResource =
                com.torvinor.support.base.Tools.getConfigMapJson(context!!, "config_ua.json").toMutableMap()
        } catch (e: IOException) {
        }
    }

    /**
     * 获取本地存储的协议信息
     *
     * @return ProtocolCacheEntity
     */
    private fun getLocalMessage(userId: String?, onLaunch: Boolean): ProtocolCacheEntity? {
        // For example, language "en" at launch gives the key "protocol_en_" plus the device ID;
        // otherwise the userId is appended instead.
        val json = PreferenceTools.getString(
            context, NAME, LOCAL_KEY + language + "_" + if (onLaunch) DeviceUtils.getDeviceID(context!!) else userId
        )
        return if (TextUtils.isEmpty(json)) {
            null
        } else GsonUtils.toBean(json, ProtocolCacheEntity::class.java)
    }

    /**
     * 数据存到本地
     *
     * @param entity ProtocolCacheEntity
     */
    private fun saveLocalMessage(
        userId: String?,
        onLaunch: Boolean,
        entity: ProtocolCacheEntity?
    ) {
        // A null entity is ignored, so nothing is stored.
        if (entity == null) {
            return
        }
        val json = GsonUtils.toString(entity)
        PreferenceTools.saveString(context, NAME, LOCAL_KEY + language + "_" + if (onLaunch) DeviceUtils.getDeviceID(context!!) else userId, json)
    }

    /**
     * Holder is initialised on first access of instance, which creates the single
     * UserAgreementHandler lazily.
     */
    private object Holder {
        val holder = UserAgreementHandler()
    }
}
