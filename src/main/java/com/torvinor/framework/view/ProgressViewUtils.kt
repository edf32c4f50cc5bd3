/*
 * Adds and removes a tagged overlay on the activity's content view, always from the UI thread; the
 * tag is how hide and a repeated show find the existing layer.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A plain progress view over an activity: a dimmed full-size layer with a spinner that also takes
 * the touches beneath it. One layer at most per activity; hide removes it.
 */
object ProgressViewUtils {

    private const val TAG = "combo_progress_view"

    @JvmStatic
    fun show(activity: Activity?) {
        activity ?: return
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so either method may be called from any thread.
        activity.runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            if (content.findViewWithTag<FrameLayout>(TAG) != null) return@runOnUiThread
            val layer = FrameLayout(activity)
            layer.tag = TAG
            // Alpha 0x40 is 64 of 255, about a quarter-opaque black.
            layer.setBackgroundColor(Color.argb(0x40, 0, 0, 0))
            // Being clickable makes the layer consume taps, so the views below do not get them.
            layer.isClickable = true
            layer.addView(ProgressBar(activity), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
            content.addView(layer, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
    }

    @JvmStatic
    fun hide(activity: Activity?) {
        activity ?: return
        activity.runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            // With no layer present this does nothing.
            content.findViewWithTag<FrameLayout>(TAG)?.let { content.removeView(it) }
        }
    }
}
