/*
 * Keeps one shared instance whose context is null until init and is otherwise always the
 * application context, so no activity is ever held.
 */
package com.torvinor.support.localhttp

import android.content.Context

/**
 * Holds the application context for the SDK's local HTTP work.
 */
class LocalHttpManager private constructor() {

    companion object {
        private val instance = LocalHttpManager()

        @JvmStatic
        fun getInstance(): LocalHttpManager = instance
    }

    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
