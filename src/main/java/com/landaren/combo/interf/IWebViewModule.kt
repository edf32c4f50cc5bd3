/*
 * WebView module contract: a module root plus an integer volume setter.
 */
package com.landaren.combo.interf

interface IWebViewModule : IComboModuleInterfaceRoot {
    fun setWebViewVolume(volume: Int)
}
