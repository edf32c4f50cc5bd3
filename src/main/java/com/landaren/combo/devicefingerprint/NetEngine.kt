/*
 * Holds the fingerprint plugin's environment in one volatile field, so a change is seen on every
 * thread.
 */
package com.landaren.combo.devicefingerprint

/**
 * Environment of the fingerprint plugin; FingerprintLogger is silent in RELEASE, the default.
 */
internal object NetEngine {
    @Volatile
    var env: Env = Env.RELEASE
}
