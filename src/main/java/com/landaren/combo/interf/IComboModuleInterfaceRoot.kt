/*
 * Base contract for every combo module: init receives the Application, and the two setters pass an
 * int environment and a language string.
 */
package com.landaren.combo.interf

import android.app.Application

/**
 * What every module gives: set up once at start, then told the environment and the language.
 */
interface IComboModuleInterfaceRoot {
    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)
}
