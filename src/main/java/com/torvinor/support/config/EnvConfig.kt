package com.torvinor.support.config

/**
 * The settings of one environment (0..7), read by ConfigCenter from its settings asset. Every
 * domain ends with "/", so callers append paths such as "combo/granter/login/v2/login".
 */
data class EnvConfig(
    val env: Int,
    val appId: Int,
    val appKey: String,
    val gameBiz: String,
    val domainPrefix: String?,
    val horizontal: Boolean,
    val oversea: Boolean,
    val dev: Boolean,
    val cpAppKey: String,
    val apiSDKDomain: String,
    val cdnDomain: String,
    val dataReportDomain: String,
    val userDomain: String,
    val kibanaDomain: String,
    val envConfigUrl: EnvConfigUrl,
    /** The web views' static host (no trailing "/": its callers add "/combo/...") and preload page. */
    val webStaticDomain: String = "",
    val webPreloadUrl: String = "",
)
