/*
 * Keeps open native UIs in the order they were shown, with the newest at the end of a list, so
 * back presses and activity results reach the top one. When the last UI is removed while no
 * activity remains, a registered close listener fires.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaRen.support.utils.ActivityManager
import java.util.LinkedList

object UIStack {
    private val uiStacks: LinkedList<IComboUIEvent> = LinkedList()

    private var closeListener:() -> Unit = {

    }

    fun push(event: IComboUIEvent) {
        // A UI shown again moves to the top rather than being stacked twice, so one close takes it off.
        uiStacks.remove(event)
        uiStacks.offerLast(event)
    }

    fun pop(): IComboUIEvent {
        // Throws NoSuchElementException when the stack is empty, so check with peek first.
        return uiStacks.removeLast()
    }

    fun remove(event: IComboUIEvent) {
        uiStacks.remove(event)
        // The listener fires only when this stack and the activity list are both empty.
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()){
            closeListener.invoke()
        }
    }

    fun peek(): IComboUIEvent? {
        return uiStacks.peekLast()
    }

    /**
     * Runs the same empty check as remove without taking anything off the stack.
     */
    fun closeSelectUi(){
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()){
            closeListener.invoke()
        }
    }

    /**
     * Calling this with no argument replaces any listener with a no-op.
     */
    fun registerCloseListener(closeListener:() -> Unit = {}){
        this.closeListener =closeListener
    }

    /**
     * A do-nothing UI with an empty id and no elements.
     */
    val EMPTY_EVENT = object : IComboUIEvent {
        override fun eventId(): String {
            return ""
        }

        override fun onDestroyed() {
        }

        override fun showUI() {
        }

        override fun closeUI() {
        }

        override fun updateUI(elements: List<ComboElement>) {
        }

        override fun elements(): List<ComboElement> {
            return emptyList()
        }

        override fun onBackPressed() {
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        }
    }
}
