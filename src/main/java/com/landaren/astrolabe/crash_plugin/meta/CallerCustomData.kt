/*
 * Stores the game's custom crash keys so they can be set from any thread, and hands out snapshots
 * of them.
 */
package com.landaren.astrolabe.crash_plugin.meta

import java.util.concurrent.ConcurrentHashMap

/**
 * The key/value pairs the game adds to its crash records; a key set again keeps its last value.
 */
class CallerCustomData {
    /**
     * ConcurrentHashMap lets a set run while a crash handler copies the map.
     */
    private val keys = ConcurrentHashMap<String, String>()

    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    /** A copy, safe to read while a crash is being handled. */
    fun getCustomKeys(): Map<String, String> = HashMap(keys)
}
