/*
 * Counts play time in whole minutes per account and raises a reminder when the stored total
 * reaches a configured minute mark. init() stores the config; start() and resume() validate it,
 * cancel any running timer and run fatigueCheck once a minute on a fresh Timer, while pause() and
 * stop() cancel it. Each tick either resets the stored total, once the daily reset point or a long
 * idle gap is met, or adds one minute and checks for a reminder. mWakeTime and mCacheTime carry a
 * partial minute across pause() and resume(). setUserInfo, called only from start(), picks the
 * storage keys, so start() must come before resume().
 */
package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.InvokeNotify
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

object FatigueRemindManager {

    /**
     * One minute in milliseconds: both the tick period and the unit the stored total counts in.
     */
    private const val TIME_PERIOD = 1 * 60 * 1000L
    private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    private var mTask: TimerTask? = null
    private var mTimer: Timer? = null
    private var mConfig: PlatformApiServer.FatigueRemindEntity? = null
    private var mWakeTime: Long = 0 // 本次计时开始的时刻
    private var mCacheTime: Long = 0 // 未统计完整的1分钟时间的积累

    fun init(config: PlatformApiServer.FatigueRemindEntity?) {
        mConfig = config
    }

    fun start(context: Context?) {
        // Besides validating, preCheckConfig cancels a running task and timer, so a repeated
        // start() replaces the timer instead of adding a second one.
        if (!preCheckConfig(context)) return

        // Selects the per-game, per-account keys that every later read and write in
        // FatigueRemindSharedPreferences uses.
        FatigueRemindSharedPreferences.setUserInfo(
                SDKInfo.gameBiz(),
                SDKData.getInstance().userData?.openId
        )

        mTask = object : TimerTask() {
            override fun run() {
                // preCheckConfig has already rejected a null context, so context is non-null here.
                fatigueCheck(context!!)
            }
        }
        mWakeTime = Date().time
        // Any partial minute left from an earlier pause is dropped, so the first tick is a full
        // minute away.
        mCacheTime = 0
        // Each call makes a new Timer, cancelled with its task. The first tick comes one minute
        // after start.
        mTimer = Timer().apply { schedule(mTask, TIME_PERIOD, TIME_PERIOD) }
    }

    fun resume(context: Context?) {
        if (!preCheckConfig(context)) return

        mTask = object : TimerTask() {
            override fun run() {
                fatigueCheck(context!!)
            }
        }
        mWakeTime = Date().time
        // 如果有历史累积记录，下次统计是未完整时长，调整到下次整分时间点
        val delay = if (mCacheTime < TIME_PERIOD) TIME_PERIOD - mCacheTime else TIME_PERIOD
        // Example: pausing 20 s into a minute leaves mCacheTime 20000, so the first tick comes
        // 40000 ms after resume; 75000 accumulated over several pauses without a tick gives a full
        // 60000 ms delay.
        mTimer = Timer().apply { schedule(mTask, delay, TIME_PERIOD) }
    }

    fun pause() {
        // With no running task nothing happens; otherwise only the timer stops, and the stored
        // total and config are kept.
        mTask?.let {
            it.cancel()
            mTimer?.cancel()
            mTask = null
            // 记录下此刻累计的时长
            mCacheTime += (Date().time - mWakeTime)
        }
    }

    fun stop() {
        // Also clears mConfig, so start() and resume() fail preCheckConfig until init() runs
        // again; with no running task it does nothing, config included.
        mTask?.let {
            it.cancel()
            mTimer?.cancel()
            mTask = null
            mCacheTime = 0
            mConfig = null
        }
    }

    /**
     * 定时抛通知进行固定时间点的提醒
     */
    internal fun fatigueCheck(context: Context) {
        // Restarts the partial-minute clock at each tick, so a later pause() counts only the time
        // since this tick.
        mWakeTime = Date().time
        mCacheTime = 0
        try {
            // A reset tick zeroes the total and returns without counting this minute, updating
            // last active time or checking reminders.
            if (needReset(context, mConfig?.resetPoint)) {
                FatigueRemindSharedPreferences.saveTotalTime(context, 0)
                return
            }
            // 保存最近活跃的时间
            FatigueRemindSharedPreferences.saveLastActiveTime(context, Date().time)
            // 累计时长加1分钟
            val newTotal = FatigueRemindSharedPreferences.getTotalTime(context) + 1
            FatigueRemindSharedPreferences.saveTotalTime(context, newTotal)

            ComboLog.i("totalTime: $newTotal")

            remindOrNot(newTotal, mConfig?.durations, mConfig?.nickname)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rejects a null context, a missing config, nickname, durations or resetPoint, or an empty
     * openId.
     */
    private fun preCheckConfig(context: Context?): Boolean {
        if (context == null) {
            ComboLog.w("context is null！")
            return false
        } else if (mConfig == null || TextUtils.isEmpty(mConfig?.nickname)
            || mConfig?.durations == null || mConfig?.resetPoint == null
        ) {
            ComboLog.w("fatigue config invalied!")
            return false
        } else if (TextUtils.isEmpty(SDKData.getInstance().userData?.openId)) {
            ComboLog.w("open id is empty!")
            return false
        }
        mTask?.let {
            it.cancel()
            mTimer?.cancel()
            mTask = null
        }
        return true
    }

    private fun remindOrNot(totalTime: Long, durations: List<Long>?, nickName: String?) {
        durations?.let {
            // Only an exact match fires: with durations [60, 120], reminders come at the 60th and
            // 120th counted minute.
            if (!TextUtils.isEmpty(nickName) && it.contains(totalTime)) {
                sendReminder(totalTime, nickName!!)
            }
        }
    }

    private fun needReset(context: Context, resetTime: Long?): Boolean {
        if (resetTime == null) {
            return false
        }
        // 记录上次的累计时间清0的时间
        val lastResetTimeStamp = FatigueRemindSharedPreferences.getLastResetTime(context)
        // 今天已经清0过，不再清0
        if (isToday(lastResetTimeStamp)) return false
        // 当天清0时刻对应的毫秒时间戳
        val resetTimeStamp = getZeroTime() + resetTime * 1000
        // resetTime is seconds after GMT+8 midnight; e.g. 14400 gives 04:00 GMT+8 today, and the
        // first tick at or after it on a day with no recorded reset returns true and records the
        // current time.
        val curTimeStamp = Date().time
        // 当前时刻已到重置时刻，需要清0
        if (curTimeStamp >= resetTimeStamp) {
            FatigueRemindSharedPreferences.saveLastResetTime(context, curTimeStamp)
            ComboLog.w("need reset time, meets the time")
            return true
        }
        // 记录上次活跃的时间
        val lastActiveTimeStamp = FatigueRemindSharedPreferences.getLastActiveTime(context)
        // 上次活跃时间早于前一天的重置时刻，需要清0
        if (lastActiveTimeStamp in 1..(resetTimeStamp - ONE_DAY_MILLIS - 1)) {
            // Reached when the last activity falls before yesterday's reset moment, e.g. after two
            // idle days; a 0 value is outside 1.. and never matches. Storing 0 as the reset time
            // leaves the time-of-day reset free to fire later today.
            FatigueRemindSharedPreferences.saveLastResetTime(context, 0)
            FatigueRemindSharedPreferences.saveLastActiveTime(context, 0)
            ComboLog.w("need reset time, exceed 24h")
            return true
        }
        return false
    }

    /**
     *  发送提醒游戏使用时长通知
     *  @param durationTime 单位:分钟
     */
    private fun sendReminder(durationTime: Long, nickName: String) {
        // Minutes to hours: 90 gives "1.5", while 120 formats as "2.0" and loses its trailing ".0"
        // to give "2".
        val hours = durationTime / 60.0f
        try {
            val formatted =
                    Formatter().format("%.1f", hours).toString() // %.1f 是保留一位小数点的格式
            val strTime = if (formatted.endsWith(".0")) {
                formatted.dropLast(2)
            } else {
                formatted
            }
            // The localized template receives the nickname first, then the hours string.
            val notifyText = String.format(
                    PlatformTools.getString("fatigue_reminder_tip"),
                    nickName,
                    strTime
            )

            MDKTracker.traceRestriction(MDKTracker.RestrictionEvent.TYPE_PLAY_TIME_LIMIT, MDKTracker.RestrictionEvent.STAGE_SHOW_ALTER)

            InvokeNotify.notify(
                    "fatigue_reminder",
                    notifyText
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isToday(timeStamp: Long): Boolean {
        return try {
            // Both timestamps become calendar dates in the device's default time zone, so a stored
            // 0 or an earlier day compares unequal.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val calendarStr = sdf.format(Date(timeStamp))
            val dateStr = sdf.format(Date())
            TextUtils.equals(dateStr, calendarStr)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

    // 获取当天凌晨时间戳
    private fun getZeroTime(): Long {
        val tzID = "GMT+8"
        // Midnight is taken in GMT+8 whatever the device zone, so reset points are fixed to that
        // zone.
        val zeroTime = Calendar.getInstance(TimeZone.getTimeZone(tzID))
        zeroTime.time = Date()
        zeroTime.set(Calendar.HOUR_OF_DAY, 0)
        zeroTime.set(Calendar.MINUTE, 0)
        zeroTime.set(Calendar.SECOND, 0)
        zeroTime.set(Calendar.MILLISECOND, 0)
        return zeroTime.timeInMillis
    }
}
