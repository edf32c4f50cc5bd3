/*
 * Compile-time Int codes: zero means success, and both the failure code and the cancel code are
 * negative.
 */
package com.torvinor.module.platform

/**
 * Result codes a channel reports for a payment (the same codes the "pay" invoke answers).
 */
object Constants {
  const val SUCCESS = 0
  const val FAILED = -107
  const val CANCEL = -108
}
