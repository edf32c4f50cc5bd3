package com.landaRen.sdk.analysis.internal

import android.content.Context
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector

/**
 * Stored analysis rows (DbEntityV2). Used only from the analysis worker thread.
 */
class DbManagerV2 private constructor() {

    companion object {
        const val DB_NAME = "sdk_analysis"
        const val DB_VERSION = 1

        val instance: DbManagerV2 = DbManagerV2()
    }

    private var dbUtils: DbUtils? = null

    /**
     * Opens the database once; later calls keep the first one.
     */
    fun init(context: Context) {
        if (dbUtils != null) {
            return
        }
        dbUtils = DbUtils.create(context.applicationContext, DB_NAME, DB_VERSION) { db, oldVersion, newVersion ->
        }
    }

    fun save(entity: DbEntityV2) {
        try {
            dbUtils?.saveOrUpdate(entity)
        } catch (e: DbException) {
            AnalysisLog.d("save failed: $e")
        }
    }

    /**
     * The oldest rows first, at most limit of them; empty on a database error.
     */
    fun queryOldest(limit: Int): List<DbEntityV2> {
        try {
            return dbUtils?.findAll(Selector.from(DbEntityV2::class.java).orderBy("id", false).limit(limit)) ?: emptyList()
        } catch (e: DbException) {
            AnalysisLog.d("query failed: $e")
        }
        return emptyList()
    }

    fun delete(entities: List<DbEntityV2>) {
        try {
            dbUtils?.deleteAll(entities)
        } catch (e: DbException) {
            AnalysisLog.d("delete failed: $e")
        }
    }
}
