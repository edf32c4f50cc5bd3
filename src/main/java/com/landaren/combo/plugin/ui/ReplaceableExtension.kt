/*
 * Copies a ComboElement's visibility, click action, text and hint onto a TextView. Any other View
 * is left unchanged.
 */
package com.landaren.combo.plugin.ui

import android.view.View
import android.widget.TextView

import org.json.JSONObject

private val EMPTY = JSONObject()

fun View.applyComboElement(element: ComboElement) {
  if (this is TextView) {
    visibility = if (element.visible) View.VISIBLE else View.GONE
    setOnClickListener {
      element.invocation(EMPTY, null)
    }
    text = element.text
    hint = element.hintText
  }
}
