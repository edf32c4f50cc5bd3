/*
 * Holds nullable crash and game-log switches, both off by default.
 */
package com.landaren.combo.module.apm.params

data class APMPluginConfig(
    var crash: Boolean? = false,//是否开启crash
    var gamelog: Boolean? = false//是否开启gamelog
)
