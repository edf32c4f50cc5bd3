/*
 * The shared sizes change only through changeSize, so every later reader sees the adjusted values.
 */
package com.torvinor.support.base

/**
 * Shared text sizes in design pixels; a game's config can enlarge or shrink them all at once.
 */
object Text {
    var SIZE_22 = 22
        private set
    var SIZE_26 = 26
        private set
    var SIZE_30 = 30
        private set

    enum class Type { ADD, SUB }

    /**
     * Adds (ADD) or subtracts (SUB) size design pixels to every text size.
     */
    fun changeSize(type: Type, size: Int) {
        // For example, ADD 4 gives 26, 30 and 34, and a second ADD 4 gives 30, 34 and 38; a SUB of
        // the same size undoes an ADD.
        val delta = if (type == Type.ADD) size else -size
        SIZE_22 += delta
        SIZE_26 += delta
        SIZE_30 += delta
    }
}
