/*
 * Glide hands the load outcome to one of two methods. On success the layout params are applied
 * before the drawable, so the first draw already uses them. A failure only logs a warning naming
 * the view and leaves the image view untouched.
 */
package com.torvinor.module.notice.view

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.Target
import com.torvinor.framework.utils.ComboLog

/**
 * Puts the loaded picture into the picture view, laid out at its design size; a picture that does
 * not load leaves the view empty, so its dialog never gets ready.
 */
class NoticeImageTarget(
    private val view: INoticePicView,
    private val imageView: ImageView,
    private val params: RelativeLayout.LayoutParams
) : Target<Drawable> {

    override fun onResourceReady(resource: Drawable) {
        imageView.layoutParams = params
        imageView.setImageDrawable(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        ComboLog.w("notice picture not loaded for $view")
    }
}
