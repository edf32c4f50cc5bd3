/*
 * Lets NoticePicDialog and NoticeImageTarget work with any picture layout: the dialog calls init,
 * then createContentView, then reads imageView for readiness and for the entrance animation.
 */
package com.torvinor.module.notice.view

import android.view.View
import android.widget.ImageView

/**
 * The content of a pop-up picture dialog. init comes first; closeListener gets true when the user
 * closes the picture, false when a gamegoto link closed it.
 */
interface INoticePicView {
    fun init(
        url: String, uniwebview: String, id: Int, mode: Int,
        onLoadResult: (Boolean) -> Unit,
        closeListener: (Boolean) -> Unit
    )

    fun createContentView(): View

    fun imageView(): ImageView

    fun showSafeInsetHeight(height: Int)

    /** True when the view takes the back key. */
    fun onBackPressed(): Boolean
}
