/*
 * Lifecycle contract for replaceable screens. NONE does nothing on create or destroy and opts out
 * of UI stack tracing.
 */
package com.landaren.combo.plugin.ui

interface IUILifecycle {
  fun onCreate()

  fun onDestroy()

  fun needTraceUIStack(): Boolean

  object NONE : IUILifecycle {
    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun needTraceUIStack(): Boolean {
      return false
    }
  }
}
