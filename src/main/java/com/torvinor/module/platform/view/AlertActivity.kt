/*
 * Shows an activity with a full-screen theme and no action bar, whose whole content is an
 * AlertLayout built in code rather than from XML.
 */
package com.torvinor.module.platform.view

import android.os.Bundle
import com.torvinor.support.base.BaseUIEventActivity

class AlertActivity : BaseUIEventActivity() {
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        super.onCreateSafe(savedInstanceState)
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        setContentView(AlertLayout(this))
    }
}
