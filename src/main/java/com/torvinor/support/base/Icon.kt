/*
 * Builds asset paths; for example, getIcon("close.png") gives "sdk/image/common/close.png".
 */
package com.torvinor.support.base

/**
 * Asset paths of the SDK's shared images.
 */
object Icon {
    const val BASE = "sdk/image/common/"

    fun getIcon(fileName: String): String = BASE + fileName
}
