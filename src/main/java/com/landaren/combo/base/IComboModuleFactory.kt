/*
 * Supplies class-name maps keyed by module key, one for modules and one for their dispatchers.
 */
package com.landaren.combo.base

/**
 * Module key -> class name of the module object, and module key -> class name of its Dispatcher.
 */
interface IComboModuleFactory {
    fun loadComboModules(): HashMap<String, String>

    fun loadDispatchers(): HashMap<String, String>
}
