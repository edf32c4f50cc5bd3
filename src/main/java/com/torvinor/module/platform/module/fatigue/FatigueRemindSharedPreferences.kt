/*
 * Stores the fatigue counters as Long values in one private SharedPreferences file: minutes
 * played, last reset moment and last active moment, each reading 0 when absent. setUserInfo must
 * run before any getter or setter, because it fills the key fields they use. Keys carry the game
 * and account as a suffix, so each pairing keeps its own counters, with bare shared keys as the
 * fallback.
 */
package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.content.SharedPreferences
import com.landaRen.support.utils.StringUtils

object FatigueRemindSharedPreferences {

    private const val FATIGUE_SP_NAME = "combo_fatigue_remind"
    private const val FATIGUE_TOTAL_TIME_KEY = "fatigue_total_time"
    private const val FATIGUE_LAST_RESET_TIME_KEY = "fatigue_reset_time"
    private const val FATIGUE_LAST_ACTIVE_TIME_KEY = "fatigue_active_time"
    /**
     * Unset until setUserInfo runs; any getter or setter called earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTotalTimeKey: String
    private lateinit var mLastResetTimeKey: String
    private lateinit var mLastActiveTimeKey: String

    fun setUserInfo(gameBiz: String?, aid: String?) {
        // When StringUtils.isEmpty reports the pair as empty, every user shares the bare keys.
        if (StringUtils.isEmpty(gameBiz, aid)) {
            mTotalTimeKey = FATIGUE_TOTAL_TIME_KEY
            mLastResetTimeKey = FATIGUE_LAST_RESET_TIME_KEY
            mLastActiveTimeKey = FATIGUE_LAST_ACTIVE_TIME_KEY
        } else {
            // Example: gameBiz "g1" and aid "42" give "fatigue_total_time_g1_42".
            mTotalTimeKey = "${FATIGUE_TOTAL_TIME_KEY}_${gameBiz}_${aid}"
            mLastResetTimeKey = "${FATIGUE_LAST_RESET_TIME_KEY}_${gameBiz}_${aid}"
            mLastActiveTimeKey = "${FATIGUE_LAST_ACTIVE_TIME_KEY}_${gameBiz}_${aid}"
        }
    }

    fun getTotalTime(context: Context): Long {
        val preferences = openSharePreference(context)
        return preferences.getLong(mTotalTimeKey, 0)
    }

    fun saveTotalTime(context: Context, value: Long) {
        val preferences = openSharePreference(context)
        // apply() updates the in-memory values at once and writes to disk in the background,
        // returning no result.
        preferences.edit().putLong(mTotalTimeKey, value).apply()
    }

    fun getLastResetTime(context: Context): Long {
        val preferences = openSharePreference(context)
        return preferences.getLong(mLastResetTimeKey, 0)
    }

    fun saveLastResetTime(context: Context, timeStamp: Long) {
        val preferences = openSharePreference(context)
        preferences.edit().putLong(mLastResetTimeKey, timeStamp).apply()
    }

    fun getLastActiveTime(context: Context): Long {
        val preferences = openSharePreference(context)
        return preferences.getLong(mLastActiveTimeKey, 0)
    }

    fun saveLastActiveTime(context: Context, timeStamp: Long) {
        val preferences = openSharePreference(context)
        preferences.edit().putLong(mLastActiveTimeKey, timeStamp).apply()
    }

    private fun openSharePreference(context: Context): SharedPreferences {
        // MODE_PRIVATE limits the file to this app; all keys for every user live in this one file.
        return context.getSharedPreferences(FATIGUE_SP_NAME, Context.MODE_PRIVATE)
    }

}
