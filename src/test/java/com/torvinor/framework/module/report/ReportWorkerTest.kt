/*
 * Runs ReportWorker's upload cycle against the stub server by writing rows straight into
 * combo_report.db and then watching the row count and the sdk/report/upload requests.
 * ReportWorkerHost gives both test classes the store, count, upload and clock helpers. The
 * signature test sets another secret key on the stub server, so uploads are refused until the key
 * is cleared.
 */
package com.torvinor.framework.module.report

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.landaren.combo.UnityHostTest
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * ReportWorker's cycle as the module starts it at app start. ReportEventDao keeps the first app's database, so
 * each class here runs one test (a JVM of its own).
 */
abstract class ReportWorkerHost : UnityHostTest() {

    /** Stores rows as an event writer would; none decrypts here (the crypto library is absent). */
    fun store(vararg rows: String) {
        // Querying first has the DAO open the database, so the file and its table are there before
        // the raw inserts.
        ReportEventDao.queryCountEvents(1)
        val path = host.get().getDatabasePath("combo_report.db").path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            rows.forEach { db.insert("report_event", null, ContentValues().apply { put("content", it) }) }
        }
    }

    /**
     * Counts at most 100 rows, more than any test here stores.
     */
    fun stored() = ReportEventDao.queryCountEvents(100).size

    fun uploads() = served("sdk/report/upload")

    /** Moves the clock on, then gives the worker's thread time to run what came due. */
    fun advance(ms: Long) {
        // Only the main looper's clock moves; the sleep leaves the worker's own thread time to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
        Thread.sleep(500)
    }
}

class ReportWorkerTest : ReportWorkerHost() {

    @Test
    fun uploadsSignedAndStopsWhenTheTableIsEmpty() {
        store("row-1", "row-2")
        assertTrue(awaitUntil(1000) { stored() == 0 })
        // Rows that do not decrypt are left out of the batch and deleted with it, once the server took the signature.
        assertEquals(listOf("[]"), uploads().map { it.body })
        // The next round finds the table empty and ends the cycle: a later row waits for the next start().
        advance(15_000)
        store("row-3")
        advance(30_000)
        // Still the single upload from the first round, and row-3 stays in the table.
        assertEquals(1, uploads().size)
        assertEquals(1, stored())
    }
}

class ReportSignatureTest : ReportWorkerHost() {

    @Test
    fun aSignatureTheServerRefusesKeepsTheRowsAndRetries() {
        StubServer.set("report.secret_key", "another-key")
        store("row-1")
        // At least two uploads while the row stays means the refused batch was retried; once the
        // key is cleared the row is deleted.
        assertTrue(awaitUntil(1000) { uploads().size >= 2 })
        assertEquals(1, stored())
        StubServer.set("report.secret_key", null)
        assertTrue(awaitUntil(1000) { stored() == 0 })
    }
}
