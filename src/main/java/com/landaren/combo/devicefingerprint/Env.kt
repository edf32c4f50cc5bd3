package com.landaren.combo.devicefingerprint

/**
 * 设备指纹插件环境.
 */
enum class Env {
    DEV, // 开发环境
    PTS, // pts环境
    PRE,
    /**
     * Only RELEASE turns off fingerprint log output to Logcat.
     */
    RELEASE // 线上正式环境
}
