package com.torvinor.framework.module.report.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Report events stored as encrypted JSON strings, oldest first by id.
 */
object ReportEventDao {
    private const val DB_NAME = "combo_report.db"
    private const val DB_VERSION = 1
    private const val TABLE = "report_event"

    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    fun init(context: Context) {
        if (helper != null) {
            return
        }
        helper = object : SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    /**
     * The oldest count events; empty before init.
     */
    @Synchronized
    fun queryCountEvents(count: Int): List<String> {
        val db = helper?.readableDatabase ?: return emptyList()
        val events = ArrayList<String>()
        db.query(TABLE, arrayOf("content"), null, null, null, null, "id ASC", count.toString()).use { cursor ->
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0))
            }
        }
        return events
    }

    @Synchronized
    fun deleteOldestEvents(count: Int) {
        val db = helper?.writableDatabase ?: return
        db.execSQL("DELETE FROM $TABLE WHERE id IN (SELECT id FROM $TABLE ORDER BY id ASC LIMIT ?)", arrayOf<Any>(count))
    }
}
