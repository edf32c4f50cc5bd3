/*
 * Styles the given window in place: it sets a transparent background and adds the full-screen flag
 * while leaving the window's other flags alone, so calling it again changes nothing further.
 */
package com.torvinor.support.base.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager

object WindowUtils {

    /**
     * Prepares an SDK dialog's window over the game: no window background (the content draws its
     * own card) and full screen, so the status bar stays hidden.
     */
    fun onWindowCreate(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
