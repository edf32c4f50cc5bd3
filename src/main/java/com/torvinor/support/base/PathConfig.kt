/*
 * Builds the downloaded-font directory: sdk/font under app-specific external storage or, when that
 * is unavailable, under internal storage.
 */
package com.torvinor.support.base

import android.content.Context
import java.io.File

fun getFontDownloadPath(context: Context): String {
    return if (context.getExternalFilesDir("") == null) {
        context.filesDir.absolutePath
    } else {
        context.getExternalFilesDir("")!!.absolutePath
    }
}

fun getFontParentPath(context: Context): String {
    val file = File(getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font/")
    if (!file.exists()) {
        file.mkdirs()
    }
    // Ends with a separator so a file name can be appended directly.
    return file.absolutePath + File.separator
}
