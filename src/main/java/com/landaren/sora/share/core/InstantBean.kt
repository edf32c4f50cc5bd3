/*
 * Instant share holding an app id and at most three topic ids; text capped at 1000.
 */
package com.landaren.sora.share.core

class InstantBean(pkgName: String) : MysShareBean(pkgName, ShareType.INSTANT, 1000) {
    var appId = ""
    var topicIds = mutableListOf<String>()

    fun addTopic(topicId: String) {
        if (topicIds.size >= 3) {
            return
        }
        topicIds.add(topicId)
    }
}
