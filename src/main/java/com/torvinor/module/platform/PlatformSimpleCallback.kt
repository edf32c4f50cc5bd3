/*
 * S types the success data and F the failure data, so each channel call picks its own pair of
 * types.
 */
package com.torvinor.module.platform

/**
 * A channel's answer: success with its data, or failure with its reason. Either may be null.
 */
interface PlatformSimpleCallback<S, F> {
  fun onSuccess(data: S?)

  fun onFailed(data: F?)
}
