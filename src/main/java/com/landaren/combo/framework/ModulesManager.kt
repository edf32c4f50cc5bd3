/*
 * Builds the module and dispatcher registries once, on first use of the object. It loads a factory
 * class by name, then reads the static INSTANCE field of each class the factory lists. Both maps
 * are keyed by the factory's names and are read by ComboInternal. A name whose class cannot be
 * loaded is left out of its map but is still recorded in moduleKeys.
 */
package com.landaren.combo.framework

import android.util.Log
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description： 模块管理类
 */
object ModulesManager {

    private val mDispatchers = ConcurrentHashMap<String, IComboDispatcher>()
    private val mModules = ConcurrentHashMap<String, IComboModuleInterfaceRoot>()

    /**
     * Every module key the factory registers, loaded or not; call names split at these.
     */
    val moduleKeys = HashSet<String>()

    init {
        //反射加载 ComboModuleFactory 实现类
        val classLoader: ClassLoader? = ModulesManager::class.java.classLoader
        if (classLoader == null) {
            throw RuntimeException("cannot found classloader when load support Modules.")
        } else {
            // This needs the factory class and a no-arg constructor. Any failure here throws out
            // of the object's initialisation.
            val factory: IComboModuleFactory =
                classLoader.loadClass("com.landaren.combo.ComboModuleFactoryImpl")
                    .newInstance() as IComboModuleFactory
            val moduleNames = factory.loadComboModules()
            moduleKeys.addAll(moduleNames.keys)
            moduleNames.forEach {
                // ModuleName: wrapName
                val moduleInstance = reflectObjectInstanceByClassName<IComboModuleInterfaceRoot?>(
                    classLoader,
                    it.value
                )
                if (moduleInstance != null) {
                    mModules[it.key] = moduleInstance
                }
            }

            val dispatchersNames = factory.loadDispatchers()
            dispatchersNames.forEach {
                // ModuleName: wrapName
                val dispatcherInstance = reflectObjectInstanceByClassName<IComboDispatcher?>(
                    classLoader,
                    it.value
                )
                if (dispatcherInstance != null) {
                    mDispatchers[it.key] = dispatcherInstance
                }
            }
        }
    }

    private fun <T> reflectObjectInstanceByClassName(
        classLoader: ClassLoader,
        className: String
    ): T? {
        val clazz = try {
            classLoader.loadClass(className)
        } catch (e: Exception) {
            null
        } ?: return null
        Log.v("combo", "reflect class: $className")
        // Only a failed loadClass yields null. A loaded class without a static INSTANCE field
        // throws instead.
        return clazz.getField("INSTANCE").get(null) as T?
    }

    fun loadModule(moduleName: String): IComboModuleInterfaceRoot? {
        return mModules[moduleName]
    }

    fun comboModules(): Collection<IComboModuleInterfaceRoot> {
        return mModules.values
    }


    /**
     * Returns the live map rather than a copy, so changes made by callers affect every later
     * lookup.
     */
    fun dispatchers(): ConcurrentHashMap<String, IComboDispatcher> {
        return mDispatchers
    }

}
