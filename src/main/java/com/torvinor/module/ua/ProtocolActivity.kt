/*
 * A full-screen activity whose content is ProtocolLayout. setTheme runs before super.onCreateSafe,
 * so the theme is in place before views are created.
 */
package com.torvinor.module.ua

import android.os.Bundle
import com.torvinor.module.ua.view.ProtocolLayout
import com.torvinor.support.base.BaseUIEventActivity

class ProtocolActivity : BaseUIEventActivity() {

    override fun onCreateSafe(savedInstanceState: Bundle?) {
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreateSafe(savedInstanceState)
        val layout = ProtocolLayout(this)
        setContentView(layout)
    }
}
