package com.torvinor.support.base.info

/**
 * The app id and key of the environment the SDK runs in.
 */
data class EnvInfo(val env: Int, val appId: Int, val appKey: String)
