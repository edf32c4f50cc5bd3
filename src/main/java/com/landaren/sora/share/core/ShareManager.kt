/*
 * Every share goes through one private share(). It records the platform id and callback of the
 * share under way and looks the platform up in the registry filled by injectPlatformAndInit. It
 * then either reports the platform unsupported, or calls onShareStart and hands the share over.
 * Platforms answer through the public dispatch methods, which name the recorded platform and clear
 * the callback. Only one share is tracked, so a new share replaces the previous callback.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import com.landaren.sora.share.core.ShareConstants.ShareTypeConst

/**
 * 分享入口: hands each share to the platform registered under its id and passes the platform's result
 * (dispatch*) to the callback of the share under way, once.
 */
object ShareManager {
    /**
     * Keyed by identity(); a second platform with the same id replaces the first.
     */
    private val platforms = mutableMapOf<String, Platform>()

    /**
     * Set by each share and not reset after a dispatch; it is only read while currentCallback is
     * set.
     */
    private var currentPlatform = ""
    /**
     * Non-null only between share() and the first dispatch.
     */
    private var currentCallback: ShareCallback? = null

    /**
     * init runs before registration, so if a platform throws in init it is not registered and the
     * rest of the list is not reached.
     */
    fun injectPlatformAndInit(context: Context, platformList: List<Platform>) {
        for (platform in platformList) {
            platform.init(context)
            platforms[platform.identity()] = platform
        }
    }

    fun shareText(activity: Activity, platform: String, callback: ShareCallback, text: String) {
        // Text only: title, link and images keep their null defaults.
        share(activity, platform, ShareTypeConst.TEXT, callback, ShareData(content = text))
    }

    fun shareMultiImages(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        images: List<ImageEntity>,
        autoDegrade: Boolean,
        text: String
    ) {
        // autoDegrade only travels inside ShareData; whether it is honoured is up to the receiving
        // platform.
        share(
            activity, platform, ShareTypeConst.MULTI_IMAGES, callback,
            ShareData(content = text, images = images, autoDegrade = autoDegrade)
        )
    }

    fun shareWebPage(
        activity: Activity,
        platform: String,
        callback: ShareCallback,
        title: String,
        content: String,
        img: ImageEntity?,
        link: String
    ) {
        share(
            activity, platform, ShareTypeConst.WEB_PAGE, callback,
            ShareData(content = content, title = title, link = link, img = img)
        )
    }

    fun hyperionShare(activity: Activity, callback: ShareCallback, bean: MysShareBean) {
        // Only bean.content.text is passed on, under the HYPERION id and share type.
        share(activity, SharePlatformConst.HYPERION, ShareTypeConst.HYPERION, callback, ShareData(content = bean.content.text))
    }

    fun hoyolabShare(activity: Activity, callback: ShareCallback, bean: MysShareBean) {
        // Uses the same HYPERION share type as hyperionShare but sends to the HOYOLAB platform id.
        share(activity, SharePlatformConst.HOYOLAB, ShareTypeConst.HYPERION, callback, ShareData(content = bean.content.text))
    }

    fun biliShare(activity: Activity, callback: ShareCallback, action: DynamicAction) {
        val images = action.images.map {
            if (it.startsWith("http://") || it.startsWith("https://")) ImageEntity.ofUrl(it) else ImageEntity.ofFile(it)
        }
        share(activity, SharePlatformConst.BILIBILI, ShareTypeConst.BILI_BILI, callback, ShareData(content = action.text, images = images))
    }

    /**
     * A platform not registered (its class is not in the app) is reported as unsupported.
     */
    private fun share(activity: Activity, platformId: String, shareType: String, callback: ShareCallback, data: ShareData) {
        // Recorded before the lookup so that the unsupported result below reaches this callback
        // and names this platform.
        currentPlatform = platformId
        currentCallback = callback
        val platform = platforms[platformId]
        if (platform == null) {
            // onShareStart is never called on this path.
            dispatchUnSupport(shareType, "platform $platformId is not available")
            return
        }
        // Start comes before platform.share, so a platform that dispatches synchronously inside
        // share still reports after start.
        callback.onShareStart(platformId)
        platform.share(activity, shareType, data)
    }

    fun dispatchShareSuccess() = dispatch { it.onShareSuccess(currentPlatform) }

    fun dispatchShareCancel() = dispatch { it.onShareCancel(currentPlatform) }

    fun dispatchShareFailure(code: Int, msg: String) = dispatch { it.onShareFailure(currentPlatform, code, msg) }

    fun dispatchUnSupport(shareType: String, msg: String) =
        dispatch { it.onShareUnSupported(currentPlatform, shareType, msg) }

    fun dispatchUninstalled() = dispatch { it.onPlatformNotInstall(currentPlatform) }

    /**
     * Each share gets one result: later ones (none should come) are dropped.
     */
    private fun dispatch(result: (ShareCallback) -> Unit) {
        // With no pending share, or one already answered, the result is dropped.
        val callback = currentCallback ?: return
        // Cleared before the call, so a dispatch made from inside the callback finds nothing and
        // is dropped.
        currentCallback = null
        result(callback)
    }
}
