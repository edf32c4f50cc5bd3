/*
 * Payment trace events go to MDKTracker.trace unchanged. PaymentEvent fixes the event id at 1009
 * and the name at "payment", so a caller chooses only the type and the stage.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.sdk.combo.tracer.ComboTraceEvent

/**
 * Trace events of the common (channel independent) flows, logged with the same identity fields as
 * MDKTracker's.
 */
object CommonTracker {

  fun tracePayment(event: PaymentEvent) {
    MDKTracker.trace(event)
  }

  /**
   * type 2 is the invalid-token dialog: stage 1 shown, stage 2 its button clicked.
   */
  class PaymentEvent(type: Int, stage: Int) : ComboTraceEvent(
    event = 1009,
    eventName = "payment",
    type = type,
    stage = stage
  )
}
