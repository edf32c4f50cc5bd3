/*
 * Download module contract. Tasks are created, paused, restarted and deleted, either all at once
 * or chosen by params. Other calls set queue limits, cellular use and notification texts, and
 * drive a live notice with progress.
 */
package com.landaren.combo.interf

interface IDownloadModule : IComboModuleInterfaceRoot {
    /**
     * Like most calls here, the argument is one nullable string whose format is set by the
     * implementation.
     */
    fun enable(params: String?)

    fun createDownloadTasks(params: String?)

    fun pauseAllDownloadTask()

    fun restartAllDownloadTask()

    fun pauseDownloadTasks(params: String?)

    fun restartDownloadTasks(params: String?)

    fun deleteDownloadTasks(params: String?)

    /**
     * The only query, and it returns a non-null string.
     */
    fun getUnfinishedTasks(): String

    fun setMaxConcurrentCount(params: String?)

    fun allowCellularDownload(params: String?)

    fun allowNotification(params: String?)

    fun setFinishNoticeContent(params: String?)

    fun setDownloadingNoticeContent(params: String?)

    fun startLive(params: String?)

    fun stopLive()

    fun updateProgress(params: String?)

    fun showDownloadStartNotice(params: String?)

    fun showDownloadFinishNotice(params: String?)
}
