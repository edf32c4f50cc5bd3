/*
 * Negative result codes for failure, cancellation and an uninstalled target.
 */
package com.torvinor.module.share.sora

object ShareResult {
    val SHARE_SHARE_FAILED: Int = -1
    val SHARE_SHARE_CANCEL: Int = -2
    val SHARE_SHARE_NOT_INSTALLED: Int = -3
}
