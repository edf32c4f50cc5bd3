/*
 * Builder for a dynamic share. Each setter stores one value and returns this for chaining, and
 * ShareManager.biliShare reads the text and images.
 */
package com.landaren.sora.share.core

/**
 * bilibili 动态分享: text, pictures (paths or URLs) and one topic.
 */
class DynamicAction {
    /**
     * The defaults are empty text, no images and no topic; the internal visibility keeps the
     * fields readable inside the module only.
     */
    internal var text = ""
    internal var images = listOf<String>()
    internal var topicName = ""

    fun setShareText(text: String) = apply { this.text = text }

    fun setImgList(list: List<String>) = apply { images = list }

    fun setTopic(topic: String) = apply { topicName = topic }
}
