package com.landaren.astrolabe.core.common

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Shared scheduled executor, created on first use
 */
val executor: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }
