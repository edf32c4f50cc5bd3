/*
 * Names application lifecycle events; as with ActivityStatus, each constant carries mutable,
 * shared payload fields for the attached context or the created application.
 */
package com.landaren.combo.framework

import android.app.Application
import android.content.Context

enum class ApplicationStatus {
  UNKNOWN,
  ON_ATTACH_BASE_CONTEXT,
  ON_APP_CREATE,
  ON_APP_ENTER_FOREGROUND,
  ON_APP_ENTER_BACKGROUND;

  var attachedContextData: AttachedContext? = null
  var appCreated: AppCreated? = null

  data class AppCreated(val app: Application)
  data class AttachedContext(val context: Context)
}
