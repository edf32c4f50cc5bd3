package com.landaren.combo.module.apm

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

/**
 * The performance monitor module: a module root that also follows the game's lifecycle (user,
 * region and channel of the reports).
 */
interface IAPMModule : IComboModuleInterfaceRoot, IGameLifecycle
