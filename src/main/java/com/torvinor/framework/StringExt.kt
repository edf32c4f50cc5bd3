package com.torvinor.framework

/**
 * The number in the string, or 0 when it is null or not a whole number.
 */
fun String?.toIntSafely(): Int = this?.trim()?.toIntOrNull() ?: 0
