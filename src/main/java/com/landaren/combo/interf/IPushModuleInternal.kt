/*
 * Push module contract: a module root that follows the game lifecycle, plus a setter for the alias
 * type.
 */
package com.landaren.combo.interf

interface IPushModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setAliasType(toServerType: String?)
}
