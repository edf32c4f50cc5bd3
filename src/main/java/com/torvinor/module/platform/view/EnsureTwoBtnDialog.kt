/*
 * The content view is built in onCreate, which Dialog runs on the first show(), so the layout
 * exists only from then on. The click and cancel listeners read the callback fields at the moment
 * they fire. A callback set after show() therefore still runs, and one that was never set is
 * skipped by the safe call. Window setup happens in onCreate after setContentView:
 * WindowUtils.onWindowCreate, then a fixed width of 560.
 */
package com.torvinor.module.platform.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * A confirm dialog: the text, then a cancel button (left, "combo_platform_cancel") and a confirm
 * button (right, "combo_platform_ensure"). The buttons only run their callbacks; the caller
 * dismisses the dialog. With cancelable, the back key closes it and runs the cancel callback.
 */
class EnsureTwoBtnDialog(
    context: Context,
    private val text: String,
    cancelable: Boolean = false
) : Dialog(context) {

    private var leftCallback: (() -> Unit)? = null
    private var rightCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    init {
        // cancelable controls only the back key. A touch outside never cancels, because
        // setCanceledOnTouchOutside(false) follows.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        // Runs on any cancel, from the back key or a call to cancel(), but not on a plain
        // dismiss(). A caller that dismisses from a button callback therefore does not also
        // trigger cancelCallback.
        setOnCancelListener { cancelCallback?.invoke() }
    }

    fun setLeftCallback(callback: () -> Unit) {
        leftCallback = callback
    }

    fun setRightCallback(callback: () -> Unit) {
        rightCallback = callback
    }

    fun setCancelCallback(callback: () -> Unit) {
        cancelCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createLayout())
        window?.let {
            WindowUtils.onWindowCreate(it)
            // Replaces the default dialog size with a width of 560 design pixels and a wrapped
            // height. window is nullable to Kotlin, hence the let.
            it.setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun createLayout(): LinearLayout {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = getPx(8).toFloat()
        }
        layout.setPadding(getPx(40), getPx(48), getPx(40), getPx(40))

        val notice = TextView(context)
        notice.text = text
        notice.gravity = Gravity.CENTER
        // In Kotlin 0xff333333 is a Long literal, since 4281545523 exceeds Int.MAX_VALUE, so
        // toInt() is needed to get the ARGB Int.
        notice.setTextColor(0xff333333.toInt())
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(26).toFloat())
        layout.addView(notice, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        val left = Button(context)
        left.text = PlatformTools.getString("combo_platform_cancel")
        // Turning all-caps off keeps the cancel text as written, the same as MainStyleButton does
        // for the confirm button.
        left.isAllCaps = false
        left.setOnClickListener { leftCallback?.invoke() }
        val right = MainStyleButton(context)
        right.text = PlatformTools.getString("combo_platform_ensure")
        right.setOnClickListener { rightCallback?.invoke() }
        // Both buttons have a width of 0 and a weight of 1, so they split the row equally. The 10
        // margins on their inner sides leave a gap of 20 between them.
        buttons.addView(left, LinearLayout.LayoutParams(0, getPx(78), 1f).apply { rightMargin = getPx(10) })
        buttons.addView(right, LinearLayout.LayoutParams(0, getPx(78), 1f).apply { leftMargin = getPx(10) })
        layout.addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = getPx(40)
        })
        return layout
    }

    private fun getPx(pixel: Int): Int = ScreenUtils.getDesignPx(context, pixel)
}
