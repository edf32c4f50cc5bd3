/*
 * RxTask wrapper that converts a list of pictures to Uris off the main thread.
 */
package com.landaren.sora.share.core

import android.net.Uri

/**
 * Turns each picture into a Uri with converter, in the io thread; the callback gets the list, or null when a
 * picture fails.
 */
class MultiImagesTask(
    private val converter: (ImageEntity) -> Uri,
    private val callback: (List<Uri>?) -> Unit
) : RxTask<List<ImageEntity>, List<Uri>>() {

    /**
     * map stops at the first exception from converter, and RxTask then hands null to the callback,
     * so one bad picture loses the whole list; a null input also gives null.
     */
    override fun doInBackground(input: List<ImageEntity>?): List<Uri>? = input?.map(converter)

    override fun doInMainThread(result: List<Uri>?) = callback(result)
}
