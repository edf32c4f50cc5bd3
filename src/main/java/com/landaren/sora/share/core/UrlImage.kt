/*
 * Downloads a network picture on demand and delegates every file-based call to FileImage.
 * getBitmap, getFileUrl and buildThumbData each download again; only getRemoteUrl stays off the
 * network.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 网络图片分享实体: the remote URL as given; for a bitmap, file or thumbnail the picture is first downloaded
 * (to share_url_<hash> in the app's external files dir, else filesDir), then treated as a [FileImage].
 * Downloading blocks, so those calls belong on a background thread.
 */
class UrlImage(private val url: String) : ImageEntity {

    override fun getBitmap(context: Context): Bitmap? = download(context)?.getBitmap(context)

    override fun getFileUrl(
        context: Context,
        useFileProvider: Boolean,
        pkgList: List<String>,
        fileLimit: Long,
        jpegOnly: Boolean
    ): String? = download(context)?.getFileUrl(context, useFileProvider, pkgList, fileLimit, jpegOnly)

    override fun buildThumbData(context: Context): ByteArray? = download(context)?.buildThumbData(context)

    /**
     * Returns the url exactly as given, with no check and no download.
     */
    override fun getRemoteUrl(context: Context): String? = url

    /**
     * The downloaded picture, or null when the download fails (an error status, no connection).
     */
    private fun download(context: Context): FileImage? {
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // filesDir fallback. The hash is taken as unsigned, so a hash of -1 gives the name
        // share_url_4294967295, and the same URL always reuses and overwrites one file.
        val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "share_url_${url.hashCode().toUInt()}")
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Only 200 counts as success; returning here still runs the finally, so the
                // connection is closed.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    return null
                }
                // use closes both streams even when the copy throws; the exception then makes the
                // result null.
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            } finally {
                connection.disconnect()
            }
            // Reached only after the copy has finished; for a given URL this always wraps the same
            // file.
            FileImage(file)
        } catch (e: Exception) {
            // A malformed URL, an IO error, or a non-HTTP connection (the cast throws) all end
            // here as null.
            null
        }
    }
}
