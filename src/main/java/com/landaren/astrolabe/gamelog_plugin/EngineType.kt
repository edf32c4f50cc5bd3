package com.landaren.astrolabe.gamelog_plugin

/**
 * The game engine whose logs are reported.
 */
enum class EngineType {
    Unity,
    Unreal
}
