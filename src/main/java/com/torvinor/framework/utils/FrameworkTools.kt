/*
 * Parses an int leniently: " 42 " gives 42, while "4.2" or a value past Int range gives default.
 */
package com.torvinor.framework.utils

object FrameworkTools {
    /**
     * The number in value (surrounding blanks ignored), or default when value is null or no
     * whole number.
     */
    fun stringToIntSafely(value: String?, default: Int): Int {
        return value?.trim()?.toIntOrNull() ?: default
    }
}
