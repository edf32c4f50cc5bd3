package com.landaren.sora.share.core

/**
 * 分享数据: text, an optional title and link (web page), one image or several, and whether a platform without
 * multi-image sharing may fall back to the first image (autoDegrade).
 */
class ShareData(
    val content: String = "",
    val title: String? = null,
    val link: String? = null,
    val img: ImageEntity? = null,
    val images: List<ImageEntity>? = null,
    val autoDegrade: Boolean = false,
)
