/*
 * Each value carries an integer: 0 for success, negatives for failures.
 */
package com.torvinor.support.constants

/**
 * 坎巴拉错误码，用于网络错误监控
 */
enum class KibanaAlarmCode(val code: Int) {
    CODE_SUCCESS(0),
    CODE_NET_4XX(-1),
    CODE_NET_5XX(-2),
    CODE_NET_OTHER(-3),
    CODE_NET_EXCEPTION(-4)
}
