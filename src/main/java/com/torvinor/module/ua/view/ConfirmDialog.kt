/*
 * Shows ConfirmLayout in an AlertDialog whose window is a design width of 560 and uses immersive
 * full-screen flags. The window is set up after super.onCreate and before the content view is set.
 */
package com.torvinor.module.ua.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.ScreenUtils

class ConfirmDialog(context: Context) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            WindowUtils.onWindowCreate(this)
            this.setLayout(ScreenUtils.getDesignPx(this.context, 560f), ViewGroup.LayoutParams.WRAP_CONTENT)

            // These flags lay the content out behind the bars and hide both the status and
            // navigation bars, and IMMERSIVE keeps them hidden until the user swipes.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        // The content is built in code, not inflated from XML.
        setContentView(ConfirmLayout(context))
    }
}
