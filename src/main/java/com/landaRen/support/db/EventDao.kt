/*
 * Keeps a queue of event strings in one SQLite table. init must run first and creates the helper
 * once; insertEvent appends, queryCountEvents reads the oldest rows by id, and deleteOldestEvents
 * removes the oldest rows. Every method locks the instance, and before init the others do nothing
 * or return an empty list.
 */
package com.landaRen.support.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Events waiting for upload, stored as strings in one table, oldest first by id.
 */
open class EventDao(private val dbName: String, private val table: String) {

    private var helper: SQLiteOpenHelper? = null

    @Synchronized
    fun init(context: Context) {
        if (helper != null) {
            return
        }
        // The application context is kept, so the helper does not hold on to the Activity or
        // Service passed in.
        helper = object : SQLiteOpenHelper(context.applicationContext, dbName, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    @Synchronized
    fun insertEvent(content: String) {
        val db = helper?.writableDatabase ?: return
        db.insert(table, null, ContentValues().apply { put("content", content) })
    }

    /**
     * The oldest count events; empty before init.
     */
    @Synchronized
    fun queryCountEvents(count: Int): List<String> {
        val db = helper?.readableDatabase ?: return emptyList()
        val events = ArrayList<String>()
        db.query(table, arrayOf("content"), null, null, null, null, "id ASC", count.toString()).use { cursor ->
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0))
            }
        }
        return events
    }

    @Synchronized
    fun deleteOldestEvents(count: Int) {
        val db = helper?.writableDatabase ?: return
        // AUTOINCREMENT ids only grow, so deleting n after reading n removes the rows that were
        // read, even if new events were inserted meanwhile, provided no other delete ran.
        db.execSQL("DELETE FROM $table WHERE id IN (SELECT id FROM $table ORDER BY id ASC LIMIT ?)", arrayOf<Any>(count))
    }
}
