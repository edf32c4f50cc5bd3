/*
 * The contract UIStack drives. It gives an id for lookup, shows, closes and updates the screen
 * through lists of ComboElement, and takes the forwarded activity events.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * One SDK screen as UIStack sees it: shown, closed and updated by id, and given the back key and
 * activity results while it is on top.
 */
interface IComboUIEvent {
    fun eventId(): String

    fun onDestroyed()

    fun showUI()

    fun closeUI()

    /**
     * Receives a whole list of elements in one call rather than one element at a time.
     */
    fun updateUI(elements: List<ComboElement>)

    fun elements(): List<ComboElement>

    fun onBackPressed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
