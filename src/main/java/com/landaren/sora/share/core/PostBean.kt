/*
 * Post share adding a title, a forum id and up to three topic ids.
 */
package com.landaren.sora.share.core

open class PostBean(pkgName: String, shareType: ShareType, textLimit: Int) :
    MysShareBean(pkgName, shareType, textLimit) {

    var title = ""
        set(value) {
            // The title is always stored trimmed and cut to 30 characters.
            field = if (value.trim().length > 30) {
                value.trim().substring(0, 30)
            } else {
                value.trim()
            }
        }
    var forumId = ""
    var topicIds = mutableListOf<String>()

    fun addTopic(topicId: String) {
        if (topicIds.size >= 3) {
            return
        }
        topicIds.add(topicId)
    }
}
