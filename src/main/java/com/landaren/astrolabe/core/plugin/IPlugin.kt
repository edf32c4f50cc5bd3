/*
 * Gives each plugin a numeric id, a name and a version string for its reports.
 */
package com.landaren.astrolabe.core.plugin

/**
 * What identifies a plugin in its reports.
 */
interface IPlugin {
    fun getID(): Int

    fun getNAME(): String

    fun getVERSION(): String
}
