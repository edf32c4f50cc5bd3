/*
 * Names activity lifecycle and callback events, and lets each carry that event's arguments in
 * mutable payload fields. Enum constants are singletons, so a payload set on a constant is shared
 * by every holder of it and stays until it is overwritten.
 */
package com.landaren.combo.framework

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

enum class ActivityStatus {
  UNKNOWN,
  ON_CREATE,
  ON_START,
  ON_RESUME,
  ON_RESTART,
  ON_PAUSE,
  ON_STOP,
  ON_DESTROY,
  ON_NEW_INTENT,
  ON_REQUEST_PERMISSION_RESULT,
  ON_ATTACHED_TO_WINDOW,
  ON_DETACHED_TO_WINDOW,
  ON_ACTIVITY_RESULT,
  ON_SAVE_INSTANCE_STATE,
  ON_CONFIGURATION_CHANGED,
  ON_BACK_PRESSED;

  var activityResultData: ActivityResultData? = null
  var intentData: IntentData? = null
  var requestPermissionResultData: RequestPermissionResultData? = null
  var onConfigurationChangedData: OnConfigurationChanged? = null
  var onSaveInstanceStateData: OnSaveInstanceStateData? = null

  data class ActivityResultData(val requestCode: Int, val resultCode: Int, val data: Intent? = null)

  /**
   * Because this data class holds an IntArray, equality compares that array by reference, not by
   * contents.
   */
  data class RequestPermissionResultData(val requestCode: Int? = null, val permission: List<String>? = null, val grantResult: IntArray? = null)

  data class IntentData(val intent: Intent? = null)

  data class OnSaveInstanceStateData(
    val outState: Bundle? = null
  )

  data class OnConfigurationChanged(
    val newConfig: Configuration? = null
  )
}
