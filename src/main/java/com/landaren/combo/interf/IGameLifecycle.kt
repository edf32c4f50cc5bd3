/*
 * Lifecycle hooks a module follows; only createRole has a default empty body, so implementers may
 * skip it.
 */
package com.landaren.combo.interf

interface IGameLifecycle {
    fun onGameInit()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()

    fun createRole() {}
}
