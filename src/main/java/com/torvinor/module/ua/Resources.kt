/*
 * Holds the UI string map read from config_ua.json; loadConfig fills it once and skips the read
 * while the map already has entries.
 */
package com.torvinor.module.ua

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Tools
import java.io.IOException

object Resources {

    var gameResource: MutableMap<String, String> = mutableMapOf()

    fun loadConfig() {
        try {
            if (gameResource.isNullOrEmpty()) {
                gameResource = Tools.getConfigMapJson(
                    SDKConfig.instance.activity,
                    "config_ua.json"
                ).toMutableMap()
            }
        } catch (e: IOException) {
            // On IOException the map keeps its earlier, empty contents and the failure is only
            // logged.
            ComboLog.d("Fail to load UI resources", e)
        }
    }

}
