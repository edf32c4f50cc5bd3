@file:JvmName("KibanaDataReportKt")

package com.torvinor.support.base

import android.annotation.SuppressLint
import android.content.Context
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

const val KIBANA_CHINA = "https://report-cn.example/"
const val KIBANA_DEV = "https://report-dev.example/"
const val KIBANA_OS = "https://report-os.example/"
