/*
 * Base adapter for IActivityLikeListener; it is open so a listener can extend it and override just
 * the one event it needs.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * Does nothing on every event; subclasses override only what they handle.
 */
open class DefaultActivityLikeListener : IActivityLikeListener {
    override fun onBackPressed() {
    }

    override fun onDestroyed() {
    }

    /**
     * data may be null, and this body ignores it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
