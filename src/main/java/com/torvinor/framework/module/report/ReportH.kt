/*
 * Builds the upload address on every read from the current environment's dataReportDomain,
 * stripping its trailing slashes so exactly one joins it to the upload path.
 */
package com.torvinor.framework.module.report

import com.torvinor.support.config.ConfigCenter

/**
 * Upload address of ReportWorker: the dataReportDomain setting of the current environment.
 */
object ReportH {
    private const val UPLOAD_PATH = "sdk/report/upload"

    val url: String
        get() = ConfigCenter.currentConfig().dataReportDomain.trimEnd('/') + "/" + UPLOAD_PATH
}
