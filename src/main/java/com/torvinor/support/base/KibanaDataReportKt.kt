@file:JvmName("KibanaDataReportKt")

package com.torvinor.support.base

import android.annotation.SuppressLint
import android.content.Context
import com.torvinor.support.config.ConfigCenter
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Set in KibanaDataReport.init to the application context.
 */
@SuppressLint("StaticFieldLeak")
lateinit var applicationContext: Context

/**
 * Shared SimpleDateFormat instances are not thread-safe; times are GMT with a literal Z.
 */
val mTimestampDataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    timeZone = TimeZone.getTimeZone("GMT")
}
val mRecordLogTimeDataFormat =
    SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").apply { timeZone = TimeZone.getTimeZone("GMT") }

/**
 * The Kibana host of the current environment, from the settings (ConfigCenter); the environment
 * itself tells China, oversea and dev apart, so the three names give the same host.
 */
val KIBANA_CHINA: String get() = ConfigCenter.currentConfig().kibanaDomain
val KIBANA_DEV: String get() = ConfigCenter.currentConfig().kibanaDomain
val KIBANA_OS: String get() = ConfigCenter.currentConfig().kibanaDomain
