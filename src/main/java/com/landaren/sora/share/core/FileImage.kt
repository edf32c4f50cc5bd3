/*
 * Wraps a local file as an image source for sharing. It can decode the file to a bitmap, produce a
 * compressed path or provider URL, and build thumbnail bytes. Each of these returns null when the
 * file is missing, and getRemoteUrl always returns null.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import java.io.File

/**
 * 文件图片分享实体
 */
class FileImage(private val mFile: File) : ImageEntity {

    constructor(filePath: String) : this(File(filePath)) {}

    override fun getBitmap(context: Context): Bitmap? {
        if (!mFile.exists()) {
            return null
        }
        return BitmapFactory.decodeFile(mFile.absolutePath)
    }

    override fun getFileUrl(
        context: Context,
        useFileProvider: Boolean,
        pkgList: List<String>,
        fileLimit: Long,
        jpegOnly: Boolean
    ): String? {
        if (!mFile.exists()) {
            return null
        }
        // With jpegOnly, the file is converted first, so compression works on the converted path.
        val filePath = if (jpegOnly) {
            Utils.convertToJpeg(context, mFile.absolutePath)
        } else {
            mFile.absolutePath
        }
        // Any compression failure becomes an empty string, which the check below turns into a null
        // result.
        val destPath: String = try {
            Utils.compress(filePath, fileLimit)
        } catch (e: Exception) {
            ""
        }
        return if (TextUtils.isEmpty(destPath)) {
            null
        } else if (useFileProvider) {
            Utils.getFileUrl(context, File(destPath), pkgList)
        } else {
            destPath
        }
    }

    override fun buildThumbData(context: Context): ByteArray? {
        if (!mFile.exists()) {
            return null
        }
        //缩略图数据不能超过32K:
        return if (mFile.length() > ShareConstants.MAX_SIZE_OF_THUMB) {
            // Files over the thumbnail cap are decoded and re-encoded by quality to fit it;
            // smaller files are returned as raw bytes.
            kotlin.run {
                val bitmap = BitmapFactory.decodeFile(mFile.absolutePath)
                Utils.compressByQuality(bitmap, ShareConstants.MAX_SIZE_OF_THUMB, true)
            }
        } else {
            Utils.file2byte(mFile)
        }
    }

    override fun getRemoteUrl(context: Context): String? {
        return null
    }
}
