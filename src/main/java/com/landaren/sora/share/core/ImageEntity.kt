/*
 * Common contract for share pictures: callers ask for a bitmap, a file path, thumbnail bytes or a
 * remote URL without knowing the source. The companion factories pick the implementation, as
 * ShareManager.biliShare does by URL scheme.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap

/**
 * 分享图片实体: a local file ([FileImage]) or a network picture ([UrlImage]).
 */
interface ImageEntity {
    /**
     * Null when the picture can't be loaded; for UrlImage this first downloads the picture.
     */
    fun getBitmap(context: Context): Bitmap?

    /**
     * A local path of the picture within fileLimit bytes (a content URL for the apps in pkgList with
     * useFileProvider), or null when there is none.
     */
    fun getFileUrl(
        context: Context,
        useFileProvider: Boolean,
        pkgList: List<String>,
        fileLimit: Long,
        jpegOnly: Boolean = false
    ): String?

    /**
     * Thumbnail bytes within [ShareConstants.MAX_SIZE_OF_THUMB], or null.
     */
    fun buildThumbData(context: Context): ByteArray?

    fun getRemoteUrl(context: Context): String?

    companion object {
        // Wraps a local path; ofUrl below wraps a network address.
        fun ofFile(path: String): ImageEntity = FileImage(path)

        fun ofUrl(url: String): ImageEntity = UrlImage(url)
    }
}
