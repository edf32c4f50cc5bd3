/*
 * Builds a header bar with a back icon on the left, a centered title, and a close icon on the
 * right. Icon widths depend on the orientation at construction time. Tapping an icon calls
 * backListener or closeListener. Both start as no-ops and can be replaced at any time, because
 * they are read only when a tap happens. setHeader changes the title text after construction.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.content.res.Configuration
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {


    var backListener: () -> Unit = { }
    var closeListener: () -> Unit = { }
    /**
     * The property is nullable only by type. init always assigns it, so setHeader updates a real
     * view.
     */
    var title: TextView? = null

    init {

        val back = ImageView(context)
        // Orientation is read only once, here. The widths (82 or 114 for back, 92 or 124 for
        // close) are not recomputed if the device rotates later.
        val backParam = if (isScreenOrientationPortrait(context)) {
            RelativeLayout.LayoutParams(
                getPx(82),
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        } else {
            RelativeLayout.LayoutParams(
                getPx(114),
                LayoutParams.MATCH_PARENT
            )
        }
        back.layoutParams = backParam
        // Both icon states load at 34 by 34 units. newClickedDrawable combines them so the pressed
        // image is used for the touched state.
        val drawableBack = DrawableUtils.getDrawable(context, "sdk/image/common/web_back.png", getPx(34).toFloat(), getPx(34).toFloat())
        val drawablePressBack = DrawableUtils.getDrawable(context, "sdk/image/common/web_back_pressed.png", getPx(34).toFloat(), getPx(34).toFloat())
        back.setImageDrawable(DrawableUtils.newClickedDrawable(drawableBack, drawablePressBack))
        back.scaleType = ImageView.ScaleType.CENTER_INSIDE
        back.setOnClickListener {
            backListener.invoke()
        }

        // This rule is added after the params are assigned to the view. It still takes effect
        // because the view holds this same params object, and addView comes afterwards.
        backParam.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(back)

        title = ViewUtils.createTextView(context, getPx(Text.SIZE_26), -0xcccccd, titleName)
        val titleParam =
            LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        title?.layoutParams = titleParam
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(title)

        val cancel = ImageView(context)
        val cancelParam = if (isScreenOrientationPortrait(context)) {
            RelativeLayout.LayoutParams(
                getPx(92),
                LayoutParams.MATCH_PARENT
            )
        } else {
            RelativeLayout.LayoutParams(
                getPx(124),
                LayoutParams.MATCH_PARENT
            )
        }
        cancel.layoutParams = cancelParam
        val drawableCancel = DrawableUtils.getDrawable(context, "sdk/image/common/web_close.png", getPx(34).toFloat(), getPx(34).toFloat())
        val drawablePressCancel = DrawableUtils.getDrawable(context, "sdk/image/common/web_close_pressed.png", getPx(34).toFloat(), getPx(34).toFloat())
        cancel.setImageDrawable(DrawableUtils.newClickedDrawable(drawableCancel, drawablePressCancel))
        cancel.scaleType = ImageView.ScaleType.CENTER_INSIDE

        cancelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        cancelParam.addRule(RelativeLayout.CENTER_VERTICAL)
        cancel.setOnClickListener {
            closeListener.invoke()
        }
        addView(cancel)
    }

    fun setHeader(header: String) {
        title?.text = header
    }


    //获取点
    private fun getPx(i: Int): Int {
        // Sizes here go through getDesignPx, whereas ProtocolLayout uses getRealPx.
        return ScreenUtils.getDesignPx(context, i)
    }

    private fun isScreenOrientationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
