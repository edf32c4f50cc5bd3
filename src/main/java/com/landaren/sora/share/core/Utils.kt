/*
 * Prepares pictures and files for other apps to receive: converting to JPEG, shrinking under a
 * byte limit, and making a content URL they may read. compress takes its bytes from
 * compressByQuality, and getFileUrl finds its provider authority through getMetaDataString.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File

object Utils {

    /**
     * The picture at path as a JPEG: the path itself when it already is one, else a JPEG copy in the cache dir.
     */
    fun convertToJpeg(context: Context, path: String): String {
        // Decoding with inJustDecodeBounds reads only the header, so the type is known without
        // allocating pixels; an unreadable file leaves outMimeType null and goes on to the full
        // decode.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        if (options.outMimeType == "image/jpeg") {
            return path
        }
        // A file that cannot be decoded is returned unchanged rather than failing.
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        // The cache file takes the source's base name, so photo.png becomes photo.jpg, and sources
        // sharing a base name write the same cache file.
        val dest = File(context.cacheDir, File(path).nameWithoutExtension + ".jpg")
        dest.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        bitmap.recycle()
        return dest.absolutePath
    }

    /**
     * The picture at path within limit bytes: the path itself when it fits, else a JPEG beside it
     * (<name>_<limit>.jpg); "" when the picture cannot be decoded.
     */
    fun compress(path: String, limit: Long): String {
        val src = File(path)
        // A missing file has length 0 and so is returned as it is.
        if (src.length() <= limit) {
            return path
        }
        val bitmap = BitmapFactory.decodeFile(path) ?: return ""
        // The limit is part of the name, e.g. pic.png with limit 32768 becomes pic_32768.jpg, so
        // each limit gets its own copy.
        val dest = File(src.parentFile, "${src.nameWithoutExtension}_$limit.jpg")
        dest.writeBytes(compressByQuality(bitmap, limit, true))
        return dest.absolutePath
    }

    /**
     * A content URL for file from the provider named by the ShareFileProvider meta-data, readable by the apps in
     * pkgList; null when there is no such provider or it does not serve the file.
     */
    fun getFileUrl(context: Context, file: File, pkgList: List<String>): String? {
        val authority = getMetaDataString(context, ShareConstants.META_KEY_FILE_PROVIDER) ?: return null
        return try {
            val uri = FileProvider.getUriForFile(context, authority, file)
            for (pkg in pkgList) {
                context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            uri.toString()
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * The bitmap as JPEG bytes within maxSize: the quality steps down by 10, then the picture is halved until it
     * fits. With recycle the bitmap is recycled afterwards.
     */
    fun compressByQuality(bitmap: Bitmap, maxSize: Long, recycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        var image = bitmap
        var quality = 100
        while (true) {
            out.reset()
            image.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Ends on a fit, or once quality is at 10 and a side is down to 1 pixel, where no step
            // is left.
            if (out.size() <= maxSize || (quality <= 10 && (image.width <= 1 || image.height <= 1))) {
                break
            }
            // Quality goes 100, 90 and so on down to 10, then stays at 10 while the picture
            // halves: e.g. 800x600 becomes 400x300, then 200x150. Halving only happens when both
            // sides exceed 1, so no side reaches 0.
            if (quality > 10) {
                quality -= 10
            } else {
                image = Bitmap.createScaledBitmap(image, image.width / 2, image.height / 2, true)
            }
        }
        if (recycle) {
            bitmap.recycle()
        }
        return out.toByteArray()
    }

    fun file2byte(file: File): ByteArray = file.readBytes()

    /**
     * The application meta-data value named key, or null.
     */
    fun getMetaDataString(context: Context, key: String): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // An app without meta-data has a null metaData bundle, which yields null here.
        return info.metaData?.getString(key)
    }

    /**
     * The app's icon drawn on a new bitmap (callers may recycle it).
     */
    fun getAppIcon(context: Context): Bitmap {
        val icon = context.packageManager.getApplicationIcon(context.applicationInfo)
        // Drawables with no intrinsic size, such as plain colors, report -1, so 96 is used
        // instead.
        val width = if (icon.intrinsicWidth > 0) icon.intrinsicWidth else 96
        val height = if (icon.intrinsicHeight > 0) icon.intrinsicHeight else 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, width, height)
        icon.draw(Canvas(bitmap))
        return bitmap
    }
}
