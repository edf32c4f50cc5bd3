package com.landaRen.sdk.analysis.internal

/**
 * Upload address of the analysis SDK. base is set through AnalysisSDK.setUrl from the
 * dataReportDomain setting; it stays empty until then and nothing is uploaded.
 */
object H {
    @Volatile
    var base: String = ""

    private const val UPLOAD_PATH = "sdk/analysis/upload"

    /**
     * The upload URL, or "" while base is unset.
     */
    fun uploadUrl(): String {
        if (base.isEmpty()) {
            return ""
        }
        return base.trimEnd('/') + "/" + UPLOAD_PATH
    }
}
