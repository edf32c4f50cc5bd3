/*
 * The monitor's two run modes; only RELEASE leaves logging off, so any constant added here would
 * count as a logging mode.
 */
package com.landaren.astrolabe.core

/**
 * How the monitor runs: any mode but RELEASE turns its log on.
 */
enum class Mode {
    DEBUG,
    RELEASE
}
