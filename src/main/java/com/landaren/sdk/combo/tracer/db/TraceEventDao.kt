package com.landaren.sdk.combo.tracer.db

import com.landaRen.support.db.EventDao

/**
 * Trace events stored as JSON strings, oldest first by id.
 */
object TraceEventDao : EventDao("combo_trace.db", "trace_event")
