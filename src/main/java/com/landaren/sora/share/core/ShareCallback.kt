/*
 * Result listener for one share. ShareManager calls onShareStart only when the platform is found,
 * then delivers at most one final outcome through its dispatch methods.
 */
package com.landaren.sora.share.core

/**
 * 分享回调. Every method gets the id of the platform shared to.
 */
interface ShareCallback {
    fun onPlatformNotInstall(platform: String)

    fun onShareCancel(platform: String)

    fun onShareFailure(platform: String, code: Int, msg: String)

    fun onShareStart(platform: String)

    fun onShareSuccess(platform: String)

    fun onShareUnSupported(platform: String, shareType: String, msg: String)
}
