/*
 * Holds the settings for the reporting pipeline and forces them into supported ranges before use.
 * Builder starts from defaults, and build runs configCheck. configCheck clamps or replaces
 * out-of-range values on the builder itself, logging each change, then copies them into the
 * immutable config, whose final state is logged too. The order of checks matters, because
 * reportSize is bounded by the already clamped memoryCacheSize.
 */
package com.landaren.astrolabe.shenhe

import android.text.TextUtils
import com.landaren.astrolabe.log.log
import java.util.concurrent.TimeUnit

/**
 * desc   : 神荷配置
 */
class ShenHeConfig private constructor(builder: Builder) {
    companion object {
        private const val TAG = "ShenHeConfig"
        private const val DEFAULT_MIN_TIME_INTERVAL = 3000L
        private const val DEFAULT_MAX_TIME_INTERVAL = 10000L
        private const val DEFAULT_MIN_MEMORY_CACHE_SIZE = 30
        private const val DEFAULT_MAX_MEMORY_CACHE_SIZE = 100
        private const val DEFAULT_MIN_REPORT_COUNT = 10
        private const val DEFAULT_AREA_CN = "cn"
        private const val DEFAULT_AREA_OS = "os"
        private val DEFAULT_EXPIRED_TIME: Pair<Long, TimeUnit> = Pair(7, TimeUnit.DAYS)
        private val DEFAULT_MIN_EXPIRED_TIME: Pair<Long, TimeUnit> = Pair(1, TimeUnit.HOURS)
    }
    val area: String
    val signature: Signature
    val reportUrl: String
    /**
     * Delay in milliseconds between periodic report attempts, kept within 3000 to 10000.
     */
    val timeInterval: Long
    /**
     * Capacity of each in-memory priority queue, kept within 30 to 100.
     */
    val memoryCacheSize: Int
    //start report at least xxx date，if it is less then, wait to report
    val reportSize: Int
    val expiredStrategy: ExpiredStrategy
    /**
     * Amount and unit of the age limit, never below one hour. Storage applies it only when
     * expiredStrategy is EXPIRED.
     */
    val expiredTime: Pair<Long, TimeUnit>

    init {
        area = builder.area
        signature = builder.signature
        reportUrl = builder.reportUrl
        timeInterval = builder.timeInterval
        memoryCacheSize = builder.memoryCacheSize
        reportSize = builder.reportSize
        expiredStrategy = builder.expiredStrategy
        expiredTime = builder.expiredTime
    }

    class Builder {
        var area: String = DEFAULT_AREA_CN
        var signature: Signature = Signature.HMACSHA1
        var reportUrl: String = ""
        var timeInterval: Long = 3000L
        var memoryCacheSize: Int = 30
        var reportSize: Int = 10
        var expiredStrategy: ExpiredStrategy = ExpiredStrategy.NONE
        var expiredTime: Pair<Long, TimeUnit> = DEFAULT_EXPIRED_TIME
        fun build(): ShenHeConfig {
            return configCheck(this).also {
                log.i(TAG, it.toString())
            }
        }

        private fun configCheck(builder: Builder): ShenHeConfig {
            try {
                // Any area other than cn or os, including an empty string, falls back to cn.
                if (!(TextUtils.equals(builder.area, DEFAULT_AREA_CN) || TextUtils.equals(builder.area, DEFAULT_AREA_OS))) {
                    log.w(TAG, "configCheck warning, config.area = ${builder.area}, revert to $DEFAULT_AREA_CN")
                    builder.area = DEFAULT_AREA_CN
                }
                //time interval not in valid range
                if (builder.timeInterval < DEFAULT_MIN_TIME_INTERVAL || builder.timeInterval > DEFAULT_MAX_TIME_INTERVAL) {
                    // Example: 500 becomes 3000 and 20000 becomes 10000. Values inside the range
                    // are left untouched.
                    val intervalTime = builder.timeInterval.coerceIn(DEFAULT_MIN_TIME_INTERVAL, DEFAULT_MAX_TIME_INTERVAL)
                    log.w(TAG, "configCheck warning, config.timeInterval = ${builder.timeInterval}, revert to $intervalTime")
                    builder.timeInterval = intervalTime
                }
                if (builder.memoryCacheSize < DEFAULT_MIN_MEMORY_CACHE_SIZE || builder.memoryCacheSize > DEFAULT_MAX_MEMORY_CACHE_SIZE) {
                    val memoryCacheSize = builder.memoryCacheSize.coerceIn(DEFAULT_MIN_MEMORY_CACHE_SIZE, DEFAULT_MAX_MEMORY_CACHE_SIZE)
                    log.w(TAG, "configCheck warning, config.memoryCacheSize = ${builder.memoryCacheSize}, revert to $memoryCacheSize")
                    builder.memoryCacheSize = memoryCacheSize
                }
                // The upper bound is the memoryCacheSize clamped just above, which is at least 30,
                // so the range starting at 10 is never empty. Example: memoryCacheSize 50 with
                // reportSize 80 gives 50.
                if (builder.reportSize < DEFAULT_MIN_REPORT_COUNT || builder.reportSize > builder.memoryCacheSize) {
                    val reportSize = builder.reportSize.coerceIn(DEFAULT_MIN_REPORT_COUNT, builder.memoryCacheSize)
                    log.w(TAG, "configCheck warning, config.reportSize = ${builder.reportSize}, revert to $reportSize")
                    builder.reportSize = reportSize
                }
                // Both sides are converted to milliseconds so that different units compare
                // correctly. Example: 30 minutes is 1800000, below 3600000, so it becomes one
                // hour. Longer times are kept as given.
                if (builder.expiredTime.second.toMillis(builder.expiredTime.first) < DEFAULT_MIN_EXPIRED_TIME.second.toMillis(DEFAULT_MIN_EXPIRED_TIME.first)) {
                    log.w(TAG, "configCheck warning, config.expiredTime = ${builder.expiredTime.second.toMillis(builder.expiredTime.first)}, revert to ${DEFAULT_MIN_EXPIRED_TIME.second.toMillis(DEFAULT_MIN_EXPIRED_TIME.first)}")
                    builder.expiredTime = DEFAULT_MIN_EXPIRED_TIME
                }
            } catch (e: Exception) {
                log.e(TAG, "configCheck failed", e)
            }
          // If any check threw, the config is still built from the builder as it stands, keeping
          // whatever corrections were made before the failure.
          return ShenHeConfig(builder)
        }
    }

    override fun toString(): String {
        return "ShenHeConfig(area='$area', signature=$signature, reportUrl='$reportUrl', timeInterval=$timeInterval, memoryCacheSize=$memoryCacheSize, reportSize=$reportSize, expiredStrategy=$expiredStrategy, expiredTime=$expiredTime)"
    }


}
