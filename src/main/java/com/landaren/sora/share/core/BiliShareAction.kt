package com.landaren.sora.share.core

/**
 * bilibili 分享动作.
 */
object BiliShareAction {
    /**
     * A dynamic (动态) share, filled in with its setters.
     */
    fun shareDynamic() = DynamicAction()
}
