/*
 * Binds one native SDK screen to its UI event for the whole life of the activity. onCreate guards
 * the subclass setup, and onCreateSafe looks up the event and attaches it. While the activity
 * lives, back presses and results go to the event, and onDestroy detaches the activity and
 * notifies the event.
 */
package com.torvinor.support.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * A native SDK screen opened by BaseActivityComboUIEvent.startActivity. The extra "interface_id"
 * names its UI event in ReplaceableUIManager; subclasses show that event's elements in
 * onCreateSafe. The event gets this activity (so closing the UI finishes it), the back key and
 * activity results, and is told when the activity is destroyed.
 */
open class BaseUIEventActivity : Activity() {

    /**
     * Set by onCreateSafe; it stays null when the lookup threw, and every hook below checks for
     * that.
     */
    protected var uiEvent: AbstractComboUIEvent<out IUILifecycle>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first, as Activity requires, and only then the guarded subclass
        // code.
        super.onCreate(savedInstanceState)
        try {
            onCreateSafe(savedInstanceState)
        } catch (e: Exception) {
            // For example an id that is no longer registered, or an element the screen needs
            // that is missing: the screen closes instead of crashing the game.
            LogUtils.e("cannot show ${javaClass.simpleName}", e)
            finish()
        }
    }

    /**
     * Subclasses call this first (after setTheme), then build their views.
     */
    open fun onCreateSafe(savedInstanceState: Bundle?) {
        // When the extra is missing, the empty id is looked up.
        val event = ReplaceableUIManager.getInterfaceEvent(intent.getStringExtra("interface_id") ?: "")
        uiEvent = event
        // Other kinds of event still get back presses, results and the destroy notice, but no
        // activity reference.
        if (event is BaseActivityComboUIEvent<*>) {
            event.activity = this
        }
    }

    /**
     * The UI's listener decides what back does; without an event the activity just closes.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val event = uiEvent
        if (event != null) {
            event.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed to the event after Activity's own handling; dropped when no event is bound.
        uiEvent?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // With no event bound, there is nothing to detach or notify.
        val event = uiEvent ?: return
        // A newer activity of the same UI may already have taken the event's place.
        if (event is BaseActivityComboUIEvent<*> && event.activity === this) {
            event.activity = null
        }
        // onDestroyed is sent even when a newer activity now owns the event.
        event.onDestroyed()
    }
}
