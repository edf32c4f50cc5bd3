/*
 * Builds one dialog per pop-up picture and follows it through its life: parse sets the fields and
 * wires the view, isReady waits for the picture, and show puts it on screen and records it the
 * first time. A caller orders the dialogs by index and chains them through setCloseListener, which
 * runs when the user closes the view. A link close sets closedByLink instead, and show does
 * nothing after that. hide keeps the dialog for a later show, while dismiss ends it.
 */
package com.torvinor.module.notice

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * One pop-up picture of checkPopImages, {"id", "mode", "img", "uniwebview"}, in its own dialog.
 * parse builds the dialog on the current activity and starts loading the picture; the dialog is
 * ready once the picture is in, until it has been shown.
 */
class NoticePicDialog {

    var index = 0
        private set
    var id = 0
        private set
    /**
     * Defaults to 2 when absent; record treats it like any mode other than 1.
     */
    var mode = 2
        private set

    /** The picture. */
    var url = ""
        private set

    private var dialog: Dialog? = null
    private var view: INoticePicView? = null
    private var closeListener: (() -> Unit)? = null
    /**
     * Set by the first show. From then on isReady is false, so the picture is not offered again,
     * and record runs only once.
     */
    private var shown = false
    private var closedByLink = false

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun parse(json: JSONObject, index: Int): NoticePicDialog {
        this.index = index
        id = json.optInt("id")
        mode = json.optInt("mode", 2)
        url = json.optString("img")
        // Without a current activity no dialog is made: isShowing and isReady stay false, and show
        // returns at once.
        val activity = ComboApplication.getCurrentActivity() ?: return this
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val view = NoticePicLandscapeView(activity, dialog)
        // The view dismisses its dialog itself. Closed by the user, the next picture follows; a
        // gamegoto link (false) ends the round, the view having sent notice_pic_close.
        view.init(url, json.optString("uniwebview"), id, mode, {}) { byUser ->
            if (byUser) closeListener?.invoke() else closedByLink = true
        }
        dialog.setContentView(view.createContentView())
        // The back key is consumed only when the view takes it; otherwise the dialog handles it as
        // usual.
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK && view.onBackPressed() }
        this.dialog = dialog
        this.view = view
        return this
    }

    /**
     * A drawable is present only after NoticeImageTarget receives a loaded picture.
     */
    fun isReady(): Boolean = !shown && view?.imageView()?.drawable != null

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    /**
     * immersive hides the system bars over the game. The first show records the picture: mode 1
     * is consumed on the server, other modes are kept in today's shown set.
     */
    fun show(immersive: Boolean) {
        val dialog = dialog ?: return
        // A dialog closed through a link is never shown again.
        if (closedByLink) return
        if (immersive) {
            @Suppress("DEPRECATION")
            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        dialog.show()
        // A show after hide reuses the dialog without recording again.
        if (!shown) {
            shown = true
            record()
        }
    }

    /**
     * Plays the entrance of the picture on screen.
     */
    fun showWithAnimator() {
        // The picture starts at 80% size and transparent, and reaches full size and opacity in 250
        // ms.
        val content = view?.imageView() ?: return
        content.scaleX = 0.8f
        content.scaleY = 0.8f
        content.alpha = 0f
        content.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).start()
    }

    fun hide() {
        dialog?.hide()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun record() {
        // Mode 1 is reported to NoticePicHandler only and stores nothing locally.
        if (mode == 1) {
            NoticePicHandler.instance.consumeAlertPic(id)
            return
        }
        val context = ComboApplication.getContext()
        try {
            val today = NoticeUtils.getTodaySet(context)
            today.add(NoticeUtils.getPicShowValue(id))
            NoticeUtils.updateTodaySet(context, today)
        } catch (e: Exception) {
            ComboLog.e("record notice pic $id", e)
        }
    }
}

/**
 * The first key, in insertion order; throws on an empty map.
 */
fun <K, V> LinkedHashMap<K, V>.getHead(): K = keys.first()
