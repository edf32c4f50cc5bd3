/*
 * Adapts the monitor's log object to xCrash's ILogger, so xCrash's messages go through it.
 */
package com.landaren.astrolabe.crash_plugin.logger

import com.landaren.astrolabe.log.log
import xcrash.ILogger

/**
 * Lets xCrash write to the monitor's log.
 */
class LoggerImpl(private val logger: log) : ILogger {
    /**
     * Subject to log.enable like any other info line.
     */
    override fun i(tag: String, msg: String) = logger.i(tag, msg)

    override fun e(tag: String, msg: String, tr: Throwable?) = logger.e(tag, msg, tr)
}
