/*
 * Holds the fixed strings used as download function names, notification names and parameter keys,
 * all as compile-time constants with no behaviour. Every function and notification name is built
 * by putting a shared prefix before a readable suffix, while the parameter keys are plain words.
 */
package com.torvinor.module.download.constants

internal object DownloadConst {
    /**
     * Private and used only inside these templates, so changing it renames every FuncName and
     * NotifyFunction value at once, but no Key value.
     */
    private const val BASE = "download_"

    object FuncName {
        const val ENABLE = "${BASE}enable"
        const val CREATE_DOWNLOAD_TASKS = "${BASE}create_download_tasks"
        const val DELETE_DOWNLOAD_TASKS = "${BASE}delete_download_tasks"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = "${BASE}get_unfinished_download_tasks"
        const val PAUSE_DOWNLOAD_TASKS = "${BASE}pause_download_tasks"
        /**
         * The "all" variants end in singular "task" while the per-task ones end in "tasks", so the
         * two strings differ by more than the word "all" and must be used exactly as written.
         */
        const val PAUSE_ALL_DOWNLOAD_TASK = "${BASE}pause_all_download_task"
        const val RESTART_DOWNLOAD_TASKS = "${BASE}restart_download_tasks"
        const val RESTART_ALL_DOWNLOAD_TASK = "${BASE}restart_all_download_task"
        const val UPDATE_PROGRESS = "${BASE}update_progress"
        const val SET_MAX_CONCURRENT_COUNT = "${BASE}set_max_concurrent_count"
        const val ALLOW_CELLULAR_DOWNLOAD = "${BASE}allow_cellular_download"

        const val SHOW_START_DOWNLOAD_NOTICE = "${BASE}show_start_download_notice"

        /**
         * 允许通知
         */
        const val ALLOW_NOTIFICATION = "${BASE}allow_notification"

        /**
         * 设置通知内容
         */
        const val SET_NOTIFICATION_CONTENT = "${BASE}set_notification_content"

        const val SET_NOTIFICATION_DOWNLOAD_CONTENT =
            "${BASE}set_notification_download_content"

        const val SHOW_DOWNLOAD_FINISH_NOTICE = "${BASE}show_download_finish_notice"

        const val START_LIVE = "${BASE}start_live"
        const val STOP_LIVE = "${BASE}stop_live"
    }

    object NotifyFunction {
        /**
         * Notification names repeat "download" after the prefix, for example OVER is
         * "download_notify_download_over".
         */
        const val STATE_CHANGE = "${BASE}notify_download_state_change"
        const val ALL_PROGRESS = "${BASE}notify_download_all_progress"
        const val OVER = "${BASE}notify_download_over"
    }

    object Key {
        const val URL = "url"
        const val PATH = "path"
        /**
         * The constant name and its value differ here: SIZE stands for the key "totalFileSize",
         * not "size".
         */
        const val SIZE = "totalFileSize"
        const val IDENTIFIER = "identifier"

        const val NOTIFICATION_TITLE = "notification_title"
        const val NOTIFICATION_CONTENT = "notification_content"
        const val NOTIFICATION_PROGRESS = "notification_progress"
    }
}
