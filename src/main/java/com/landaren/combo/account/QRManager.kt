/*
 * Holds the one scan-login handler; open only writes a warning, so a request changes nothing.
 */
package com.landaren.combo.account

import com.torvinor.framework.utils.ComboLog

/**
 * Scan login ("scan_code"). The SDK ships no scanner and no scan-confirm call, so a request is only
 * logged, together with the channel's QR data; the game gets no answer, as for every scan_code.
 */
class QRManager private constructor() {

    companion object {
        private val instance = QRManager()

        @JvmStatic
        fun getInstance(): QRManager = instance
    }

    fun open(params: String) {
        // The QR data is fetched on every call, only to be printed.
        ComboLog.w("scan login is not available, request ignored: $params qr data: ${AccountModule.getQrCodeRawData()}")
    }
}
