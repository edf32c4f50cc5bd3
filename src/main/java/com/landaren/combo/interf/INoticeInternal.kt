/*
 * Extends the public notice API with setters and events pushed in from other modules, most passing
 * one nullable string.
 */
package com.landaren.combo.interf

/**
 * What the other modules call on the notice module beside its public API.
 */
interface INoticeInternal : INoticeModule {
    fun setVolume(params: String?)

    fun setPicSwitch(params: String?)

    fun setUrls(params: String?)

    fun logout()

    fun setServerID(params: String?)

    fun levelUp(params: String?)
}
