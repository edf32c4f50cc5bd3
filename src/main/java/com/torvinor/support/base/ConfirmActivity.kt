/*
 * Builds the confirm screen only after the base class has bound its event; if building fails, the
 * guard in the base onCreate finishes the activity.
 */
package com.torvinor.support.base

import android.os.Bundle
import com.torvinor.module.ua.view.ConfirmLayout

/**
 * The native "Common.Confirm" screen (a dialog-themed activity, see the manifest): ConfirmLayout
 * shows the notice text above a left and a right button, each with its element's text and
 * visibility; a click runs the element's action, which decides whether the UI closes.
 */
class ConfirmActivity : BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // Must come first so that the event is bound before the layout is made.
        super.onCreateSafe(savedInstanceState)
        // Only the buttons or back answer the confirm.
        setFinishOnTouchOutside(false)
        setContentView(ConfirmLayout(this))
    }
}
