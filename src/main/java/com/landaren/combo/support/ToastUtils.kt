/*
 * Shows a short toast from any thread by posting it to a Handler on the main looper.
 */
package com.landaren.combo.support

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.torvinor.openapi.ComboApplication

/**
 * A plain Android toast on the main thread. Empty texts are not shown.
 */
object ToastUtils {

    /**
     * Bound to the main looper once, so a post from any thread runs the toast on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(text: String?) {
        // Null and empty text return here, before the context lookup.
        if (TextUtils.isEmpty(text)) return
        // If there is no application context yet, nothing is shown and nothing is reported.
        val context = ComboApplication.getContext() ?: return
        mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }
}
