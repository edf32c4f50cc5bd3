/*
 * Holds push result codes. FAILED is BASE minus one, which is -201.
 */
package com.torvinor.module.push

/**
 * 推送模块返回值
 */
object PushInvokeResult {
    private const val BASE = -200

    /**
     * 失败
     */
    const val FAILED = BASE - 1
}
