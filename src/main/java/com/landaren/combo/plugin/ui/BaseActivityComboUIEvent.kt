/*
 * Adapts the UI event to a screen backed by an Activity. startActivity tags the intent with
 * interface_id, and close finishes the held activity on its UI thread.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.landaRen.support.utils.LogUtils

abstract class BaseActivityComboUIEvent<T : IUILifecycle>(interfaceId: String) :
    AbstractComboUIEvent<T>(interfaceId) {

    var activity: Activity? = null

    override fun close() {

        activity?.let {
            it.runOnUiThread {
                closeActivity(it)
            }
        }
        // Cleared at once, while closeActivity runs later on the UI thread with the captured
        // instance.
        activity = null
    }

    abstract fun closeActivity(activity: Activity)

    /**
     * Skips the parent's UIStack removal, which happens in onDestroyed instead.
     */
    override fun closeUI() {
        getLifecyclePresenter().onDestroy()
        close()
    }

    override fun onDestroyed() {
        if (this.getLifecyclePresenter().needTraceUIStack()) {
            Log.i("UIStack log", "remove $interfaceId")
            UIStack.remove(this)
        }
        activityLikeListener?.onDestroyed()
    }

    fun startActivity(context: Context?, intent: Intent) {
        if (context != null) {
            intent.putExtra("interface_id", interfaceId)
            context.startActivity(intent)
        } else {
            LogUtils.e("can not show ${intent.component?.className} because of null context")
        }
    }
}
