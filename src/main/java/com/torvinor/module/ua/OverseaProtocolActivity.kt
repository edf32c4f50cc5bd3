/*
 * A full-screen activity that shows OverseaProtocolLayout. The theme is set before
 * super.onCreateSafe, so it applies before any view is created.
 */
package com.torvinor.module.ua

import android.os.Bundle
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.support.base.BaseUIEventActivity

class OverseaProtocolActivity : BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        val layout = OverseaProtocolLayout(this)
        setContentView(layout)
    }
}
