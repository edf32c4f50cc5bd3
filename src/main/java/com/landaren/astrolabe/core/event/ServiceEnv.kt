/*
 * Names the three report environments, DEV, PROD and OS_PROD; the enum only labels them and holds
 * no host.
 */
package com.landaren.astrolabe.core.event

/**
 * Which log-upload host the reports go to.
 */
enum class ServiceEnv {
    DEV,
    PROD,
    OS_PROD
}
