package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.framework.InvokeNotify

class NoticePicLandscapeView(private val activity: Activity, private val dialog: Dialog)
    : RelativeLayout(activity), INoticePicView {

    private lateinit var url: String
    private lateinit var uniwebview: String
    private var closeImage: ImageView? = null
    private var noticeImageView: ImageView? = null
    private var closeListener: ((Boolean) -> Unit)? = null
    private var onLoadResult: ((Boolean) -> Unit)? = null
    private var id: Int? = null
    private var mode: Int? = null

    override fun init(
            url: String, uniwebview: String, id: Int, mode: Int,
            onLoadResult: (Boolean) -> Unit,
            closeListener: (Boolean) -> Unit
    ) {
        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    override fun createContentView(): View {
        val parentView = RelativeLayout(activity.applicationContext)
        parentView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // ARGB value with alpha 0xB2, about 70% opaque black.
        parentView.setBackgroundColor(0xB2000000.toInt())
        // A tap on the backdrop outside the image counts as a user close.
        parentView.setOnClickListener {
            closeListener?.invoke(true)
            dialog.dismiss()
        }
        noticeImageView = createImageView()
        parentView.addView(noticeImageView)
        parentView.addView(createCloseView())

        return parentView
    }

    private fun createImageView(): ImageView {
        val imageView = ImageView(activity)
        // The close button aligns to this id through ALIGN_END and ALIGN_TOP.
        imageView.id = ID_CONTENT
        // Size is given in design pixels and converted by getPx for the current screen.
        val params = LayoutParams(getPx(1200), getPx(562))
        params.addRule(CENTER_IN_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        // NoticeImageTarget is given this view, the image view and its layout params.
        Glide.with(activity.applicationContext).load(url).into(NoticeImageTarget(this, imageView, params))

        imageView.setOnClickListener {
            InvokeNotify.notify("uniwebview", uniwebview)
            // Other links are only forwarded, and the dialog stays open.
            if (uniwebview.startsWith("uniwebview://gamegoto")) {
                closeListener?.invoke(false)
                InvokeNotify.notify("uniwebview",
                        "uniwebview://notice_pic_close")
                dialog.dismiss()
            }
        }

        return imageView
    }

    private fun createCloseView(): ImageView {
        closeImage = ImageView(activity)
        val params = LayoutParams(getPx(60), getPx(60))
        params.addRule(ALIGN_END, ID_CONTENT)
        params.addRule(ALIGN_TOP, ID_CONTENT)
        // Insets the button 5 design pixels from the image's top and end edges.
        params.setMargins(0, getPx(5), getPx(5), 0)
        closeImage?.let {
            it.layoutParams = params
            it.scaleType = ImageView.ScaleType.FIT_XY
            it.setImageDrawable(DrawableUtils.getDrawable(it.context,
                    "sdk/image/common/notice_pic_close.png", getPx(60).toFloat(), getPx(60).toFloat()))
            it.setOnClickListener {
                closeListener?.invoke(true)
                dialog.dismiss()
            }
        }

        return closeImage ?: ImageView(activity)
    }

    override fun imageView(): ImageView {
        // Throws if called before createContentView has created the image view.
        return noticeImageView!!
    }

    private fun getPx(pixel: Int): Int {
        return ScreenUtils.getDesignPx(activity, pixel)
    }

    override fun showSafeInsetHeight(height: Int) {}

    override fun onBackPressed() = true

    companion object {
        const val ID_CONTENT = 1
    }
}
