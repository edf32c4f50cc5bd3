package com.torvinor.support.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ElementId
import org.json.JSONObject

/**
 * The native "Common.Confirm" screen (a dialog-themed activity, see the manifest): the notice text
 * above a left and a right button. Each part shows its element's text and visibility; a click runs
 * the element's action, which decides whether the UI closes.
 */
class ConfirmActivity : BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreateSafe(savedInstanceState)
        // Only the buttons or back answer the confirm.
        setFinishOnTouchOutside(false)
        val elements = uiEvent!!.elementsManager()
        val padding = (16 * resources.displayMetrics.density).toInt()

        val notice = TextView(this)
        notice.gravity = Gravity.CENTER_HORIZONTAL
        notice.setPadding(padding, padding, padding, padding)
        show(notice, elements.getElement(ElementId.Common.Confirm.NOTICE))

        val buttons = LinearLayout(this)
        buttons.orientation = LinearLayout.HORIZONTAL
        for (id in listOf(ElementId.Common.Confirm.LEFT_BUTTON, ElementId.Common.Confirm.RIGHT_BUTTON)) {
            buttons.addView(
                show(Button(this), elements.getElement(id)),
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            )
        }

        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, padding)
        content.addView(notice)
        content.addView(buttons)
        setContentView(content)
    }

    private fun show(view: TextView, element: ComboElement): TextView {
        view.text = element.text
        view.visibility = if (element.visible) View.VISIBLE else View.GONE
        view.setOnClickListener {
            element.invocation.invoke(JSONObject(), null)
        }
        return view
    }
}
