/*
 * Keeps one process-wide Weibo API object, null until assigned.
 */
package com.landaren.sora.share.weibo

import com.sina.weibo.sdk.openapi.IWBAPI

/**
 * The Weibo API object, created and registered by the first Weibo share (see WeiboPlatform).
 */
object WeiboApiHolder {
    var gWbApi: IWBAPI? = null
}
