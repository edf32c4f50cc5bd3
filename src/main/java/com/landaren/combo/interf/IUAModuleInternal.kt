/*
 * Adds two internal switches to the agreement module, one for skipping it and one for enabling it.
 */
package com.landaren.combo.interf

interface IUAModuleInternal : IUAModule {
    fun setSkipFlag(skip: Boolean)

    fun setEnable(enable: Boolean)
}
