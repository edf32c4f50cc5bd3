/*
 * Sends HTTP logging output to Logcat under the fingerprint tag, except in the RELEASE
 * environment.
 */
package com.landaren.combo.devicefingerprint

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

internal object FingerprintLogger : HttpLoggingInterceptor.Logger {

  override fun log(message: String) {
    if (NetEngine.env != Env.RELEASE) {
      Log.d("fingerprint", message)
    }
  }
}
