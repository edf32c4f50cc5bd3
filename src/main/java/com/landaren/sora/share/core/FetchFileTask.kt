/*
 * Wraps ImageEntity.getFileUrl in an RxTask so the fetch, which may download, runs on the io
 * thread and the callback on the main thread.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.os.Build

/**
 * Fetches the picture as a file within fileLimit bytes for the apps in pkgList: from Android N on a content URL
 * (they may not read the app's files directly), before that a local path. The callback gets null on failure.
 */
class FetchFileTask(
    private val activity: Activity,
    private val pkgList: ArrayList<String>,
    private val fileLimit: Long,
    private val callback: (String?) -> Unit
) : RxTask<ImageEntity, String>() {

    /**
     * A null input gives null. The SDK check passes useFileProvider = true from API 24 (N) on, and
     * jpegOnly keeps its default of false.
     */
    override fun doInBackground(input: ImageEntity?): String? =
        input?.getFileUrl(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N, pkgList, fileLimit)

    override fun doInMainThread(result: String?) = callback(result)
}
