/*
 * Stores one shared Context; getAppContext returns its application context, or null until
 * setAppContext runs.
 */
package com.torvinor.support.base.utils

import android.content.Context

object AppContextUtils {
    private var context: Context? = null
    fun setAppContext(context: Context) {
        this.context = context
    }
    fun getAppContext(): Context? {
        return context?.applicationContext
    }
}
