/*
 * Checks that report_upload gets ret -10 both as the answer to an indexed invoke and on the
 * returning path, where ret is a quoted string.
 */
package com.torvinor.framework.module.report

import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The report module loads: its dispatcher answers every report_* name with -10. */
class ReportModuleTest : UnityHostTest() {

    @Test
    fun reportNamesAnswerMinusTen() {
        invoke("report_upload", "{}", 3)
        assertEquals(-10, answer(3)!!.getInt("ret"))
        assertTrue(ComboForUnity.invokeReturn("report_upload", "{}").contains("\"ret\":\"-10\""))
    }
}
