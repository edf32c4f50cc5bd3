/*
 * Holds the engine a GameLogPlugin reports, built through Builder. Without setEngineType, the
 * first constant of EngineType is used.
 */
package com.landaren.astrolabe.gamelog_plugin

class GameLogConfig private constructor(val engineType: EngineType) {

    class Builder {
        private var engineType = EngineType.Unity

        fun setEngineType(engineType: EngineType) = apply { this.engineType = engineType }

        fun build() = GameLogConfig(engineType)
    }
}
