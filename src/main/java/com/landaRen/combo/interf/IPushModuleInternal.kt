package com.landaren.combo.interf

interface IPushModuleInternal : IComboModuleInterfaceRoot {
    fun setAliasType(toServerType: String?)
}
