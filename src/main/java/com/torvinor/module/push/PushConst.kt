/*
 * Holds the string names shared by the push code. The function names label callbacks and game
 * notifications, and JPushReceiver compares CLEAR_TAGS against a callback's invokeName. The Keys
 * values are read from a notification's extras JSON. The PushInfo keys name the payload fields
 * sent to the game when a notification is opened.
 */
package com.torvinor.module.push

object PushConst {
    object FuncName {
        private const val MODULE_NAME = "push_"
        const val CLEAR_TAGS = "clean_tags"
        const val DELETE_ALIAS = "delete_alias"
        const val SET_ALIAS = "set_alias"
        const val GET_ALL_TAGS = "get_all_tags"
        const val CHECK_TAG_BIND_STATE = "check_tag_bind_state"
        const val DELETE_TAGS = "delete_tags"
        const val ADD_TAGS = "add_tags"
        const val SET_TAGS = "set_tags"
        const val REMOVE_LOCAL_NOTIFICATION = "remove_local_notification"
        const val CLEAR_LOCAL_NOTIFICATION = "clear_local_notification"
        const val ADD_LOCAL_NOTIFICATION = "add_local_notification"
        const val NOTIFY_RECEIVE_REMOTE_PUSH = "receive_remote_push"
        const val NOTIFY_RECEIVE_LOCAL_PUSH = "receive_local_push"

    }
    object Keys {
        /**
         * These must match the keys used when the notification extras are written, or opened
         * notifications arrive with an empty ext and count as remote.
         */
        const val REMOTE_EXT = "mihoyo_ext"
        const val LOCAL_TAG = "local_tag"
    }

    object PushInfo {
        const val TITLE = "title"
        const val CONTENT = "content"
        const val NOTIFICATION_ID = "notification_id"
        const val TIME = "time"
        const val EXT = "ext"
    }
}
