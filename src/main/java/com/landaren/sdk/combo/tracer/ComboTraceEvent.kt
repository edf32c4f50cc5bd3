/*
 * Open value type for a trace point; subclasses fix its code, name, type and stage.
 */
package com.landaren.sdk.combo.tracer

/**
 * One trace point: event is the numeric code sent as the log's actionId, type -1 means no type,
 * stage is the step within the event.
 */
open class ComboTraceEvent(event: Int, val eventName: String, val type: Int, val stage: Int) {
    /**
     * The constructor's event is kept only under this name; the class has no field called event.
     */
    val actionId: Int = event
}
