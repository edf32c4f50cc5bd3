/*
 * Shares content through the MobSDK/ShareSDK one-key share UI and reports each outcome as JSON to
 * FrameworkHandler. appOnCreate must run first: it reads share_config.json, initialises MobSDK and
 * registers each configured platform, filling supportPlatform with platform numbers. share()
 * stores the JSON parameters and checks storage permissions, then shareDirect() validates the
 * platform number against supportPlatform and checks that the needed client app is installed. It
 * then launches a silent OnekeyShare whose listener reports success, error or cancel through
 * callback() under the name share_share.
 */
package com.torvinor.module.share

import android.Manifest
import android.content.Context
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PermissionUtils
import com.mob.MobSDK
import org.json.JSONObject

class ShareHandler private constructor() {

    /**
     * JSON text from the last share() call; shareDirect reads it with no arguments, so it can run
     * after a permission request.
     */
    private var shareParams: String? = ""
    /**
     * Platform numbers in shareDirect's numbering (1 to 11) for the platforms found in the config;
     * cleared on every platformInit.
     */
    private val supportPlatform: ArrayList<Int> = ArrayList()

    companion object {
        // The instance comes from HandlerHolder, whose object is created on first access, so there
        // is one ShareHandler per process.
        var instance = HandlerHolder.holder
    }

    private object HandlerHolder {
        val holder = ShareHandler()
    }

    fun appOnCreate(context: Context) {
        try {
            // The whole asset is read as one JSON object, and use closes the reader even when
            // parsing throws.
            val config: JSONObject = context.assets.open("share_config.json").bufferedReader().use {
                JSONObject(it.readText())
            };
            MobSDK.init(context, config.getString("mob_app_key"), config.getString("mob_app_secret"))
            // The policy grant is submitted before any platform is configured.
            MobSDK.submitPolicyGrantResult(true, OnCreateOperationCallback())
            platformInit(config)
        } catch (e: Exception) {
            // A missing asset or key only logs, so supportPlatform can stay empty and every
            // shareDirect then reports an unsupported platform.
            LogUtils.w("shareHandler appOnCreate failed", e)
        }
    }

    private fun platformInit(config: JSONObject) {
        // Clearing first keeps a repeated appOnCreate from adding duplicate numbers.
        supportPlatform.clear()
        val keys: Iterator<String> = config.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            // Config keys that match no platform, such as mob_app_key and mob_app_secret, map to
            // null and are skipped.
            val platform: PlatformDevInfo? = when (k) {
                "Wechat" -> PlatformDevInfo.Wechat
                "QQ" -> PlatformDevInfo.QQ
                "QZone" -> PlatformDevInfo.QZone
                "SinaWeibo" -> PlatformDevInfo.SinaWeibo
                "Twitter" -> PlatformDevInfo.Twitter
                "KakaoStory" -> PlatformDevInfo.KakaoStory
                "WechatMoments" -> PlatformDevInfo.WechatMoments
                "Facebook" -> PlatformDevInfo.Facebook
                "Instagram" -> PlatformDevInfo.Instagram
                "WhatsApp" -> PlatformDevInfo.WhatsApp
                "FacebookMessenger" -> PlatformDevInfo.FacebookMessenger
                else -> null
            }
            platform?.let {
                // When SinaWeibo is the enum's first constant, ordinals are shifted by one so
                // SinaWeibo is stored as 1, matching the 1 -> SinaWeibo branch in shareDirect.
                supportPlatform.add(if (PlatformDevInfo.SinaWeibo.ordinal == 0) it.ordinal + 1 else it.ordinal)
                // Each platform key must hold a JSON object; otherwise getJSONObject throws, and
                // the catch in appOnCreate stops the remaining keys.
                it.parseJson(config.getJSONObject(k))
                ShareSDK.setPlatformDevInfo(it.getPlatformName(), it.getDevInfoMap())
            }
        }
    }

    /**
     * 分享系统接口
     * @param jsonParams 参数列表
     */
    fun share(jsonParams: String?) {
        ComboLog.i("share")
        shareParams = jsonParams
        // The two-argument checkPermission returns whether the permission is granted. Both storage
        // permissions must be held before sharing starts at once.
        if (PermissionUtils.checkPermission(SDKConfig.getInstance().activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.checkPermission(SDKConfig.getInstance().activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shareDirect()
        } else {
            // The request path only asks for permissions and does not call shareDirect itself.
            PermissionUtils.checkPermission(SDKConfig.getInstance().activity, 100325,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    fun shareDirect() {
        // Only null is caught here. An empty string fails in the JSONObject constructor and is
        // reported through the catch as non-JSON params.
        if (shareParams == null) {
            callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | empty params")
            return
        }
        try {
            val paramsJson: JSONObject = JSONObject(shareParams)
            val platformNum = paramsJson.getInt("platform")
            // Rejects numbers the config did not register, even if the mapping below knows them.
            if (!supportPlatform.contains(platformNum)) {
                callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum")
                return
            }
            var platformInfo: PlatformDevInfo? = null;
            platformInfo = when (platformNum) {
                1 -> PlatformDevInfo.SinaWeibo
                2 -> PlatformDevInfo.QQ
                3 -> PlatformDevInfo.Wechat
                4 -> PlatformDevInfo.Twitter
                5 -> PlatformDevInfo.KakaoStory
                6 -> PlatformDevInfo.QZone
                7 -> PlatformDevInfo.WechatMoments
                8 -> PlatformDevInfo.Facebook
                9 -> PlatformDevInfo.Instagram
                10 -> PlatformDevInfo.WhatsApp
                11 -> PlatformDevInfo.FacebookMessenger
                else -> null
            }
            val platformName = platformInfo?.getPlatformName()
            if (TextUtils.isEmpty(platformName)) {
                callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum")
                return
            }
            val sharePlatform = ShareSDK.getPlatform(platformName)
            // True for every number except 1 and 6; number 6 is checked separately below through
            // package names.
            val isNeedClient = platformNum == 8 || platformNum == 9 || platformNum == 5 || platformNum == 2 || platformNum == 3 || platformNum == 7 || platformNum == 11 || platformNum == 4 || platformNum == 10
            if (isNeedClient && sharePlatform.isClientValid.not()) {
                callback("share_share", ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install $platformName")
                return
            }
            if (platformNum == 6) {
                // Passes when any package in the fixed list is installed.
                val hasQQClient: Boolean = ShareUtils.isValidClient(arrayOf("com.tencent.mobileqq", "com.tencent.mobileqqi", "com.tencent.qqlite", "com.tencent.minihd.qq", "com.tencent.tim", "com.qzone"))
                if (!hasQQClient) {
                    callback("share_share", ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install $platformName")
                    return
                }
            }
            val oks: OnekeyShare = OnekeyShare()
            oks.setPlatform(platformName)
            oks.setDisappearShareToast(true)
            // Silent mode and no toast mean the user sees no result message; callers learn the
            // outcome only through the listener below.
            oks.setSilent(true)
            oks.setShareContentCustomizeCallback(ShareContentCustomizer(platformInfo, paramsJson))
            // A missing "type" key throws here, before show, and ends in the catch. Example:
            // platform 3 with type 2 reports success as ret 0, msg "share succeed" and data
            // holding platform 3 and type 2.
            val backMap: HashMap<String, Any> = hashMapOf("platform" to platformNum,
                    "type" to paramsJson.getInt("type"));
            oks.setCallback(object : PlatformActionListener {
                override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                    callback("share_share", 0, "share succeed", backMap)
                }

                override fun onError(platform: Platform?, i: Int, throwable: Throwable) {
                    LogUtils.wtf("share onError", throwable)
                    callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed", backMap)
                }

                override fun onCancel(platform: Platform?, i: Int) {
                    callback("share_share", ShareResult.SHARE_SHARE_CANCEL, "share canceled", backMap)
                }
            })
            oks.show(SDKConfig.getInstance().activity)
        } catch (e: Exception) {
            // Every exception in the block ends here, including a missing "platform" key or a
            // failure in show, and gets the same non-JSON message.
            ComboLog.d("params is not the type of json")
            callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share Failed | params is not the type of json")
        }
    }

    /**
     * Builds the map with ret and msg and adds data only when given. It serialises the map with
     * Gson and passes the JSON string to FrameworkHandler under funcName.
     */
    private fun callback(funcName: String, code: Int, msg: String, data: Map<String, Any>? = null) {
        val map = HashMap<String, Any>();
        map["ret"] = code
        map["msg"] = msg
        data?.let { map["data"] = it }
        FrameworkHandler.getInstance().callback(funcName, GsonUtils.toString(map))
    }
}
