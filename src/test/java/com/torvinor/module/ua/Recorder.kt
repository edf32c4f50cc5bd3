/*
 * Appends one fixed word per callback to events, so a test can compare a whole sequence, such as
 * shown then accept, in one assertion.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule

/** Records what an agreement callback was told, in order. */
internal class Recorder : IUAModule.IUACallback {
    val events = ArrayList<String>()
    override fun onSkip(reason: String) { events += "skip" }
    override fun onShown() { events += "shown" }
    override fun onAccept() { events += "accept" }
    override fun onRefuse() { events += "refuse" }
}
