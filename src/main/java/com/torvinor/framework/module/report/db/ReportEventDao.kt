package com.torvinor.framework.module.report.db

import com.landaRen.support.db.EventDao

/**
 * Report events stored as encrypted JSON strings, oldest first by id.
 */
object ReportEventDao : EventDao("combo_report.db", "report_event")
