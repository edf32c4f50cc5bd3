/*
 * Exposes the download feature as a singleton IDownloadModule whose download methods forward to
 * DownloadHandler.instance. The nested Dispatcher serves string-based calls: invoke maps a
 * function name to one of those methods and reports unknown names through an indexed callback,
 * while invokeReturn answers only the unfinished-tasks query. Initializing the object also
 * registers the activity-destroy observer and the app foreground and background callbacks.
 */
package com.torvinor.module.download

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IDownloadModule

object DownloadModule : IDownloadModule {

    object Dispatcher : IComboDispatcher {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become "", so the handlers get an empty string: JSON parsing then throws
            // and is logged, identifiers gives an empty list, and toBoolean gives false.
            val paramsStr = params ?: ""
            // Each known name returns right after its call, so only unmatched names reach the
            // error callback below; no success callback is sent from here.
            when (functionName) {
                "create_download_tasks" -> return createDownloadTasks(paramsStr)

                "pause_all_download_task" -> return pauseAllDownloadTask()

                "restart_all_download_task" -> return restartAllDownloadTask()

                "pause_download_tasks" -> return pauseDownloadTasks(paramsStr)

                "restart_download_tasks" -> return restartDownloadTasks(paramsStr)

                "delete_download_tasks" -> return deleteDownloadTasks(paramsStr)
                "set_max_concurrent_count" -> return setMaxConcurrentCount(paramsStr)
                "allow_cellular_download" -> return allowCellularDownload(paramsStr)
                "allow_notification" -> return allowNotification(paramsStr)
                "set_notification_content" -> return setFinishNoticeContent(paramsStr)
                "set_notification_download_content" -> return setDownloadingNoticeContent(paramsStr)
                "start_live" -> return startLive(paramsStr)
                "stop_live" -> return stopLive()
                "update_progress" -> return updateProgress(paramsStr)
                "show_start_download_notice" -> return showDownloadStartNotice(paramsStr)
                "show_download_finish_notice" -> return showDownloadFinishNotice(paramsStr)
            }

            // With a negative index an unknown name is dropped without any callback; otherwise the
            // callback at that index gets code -10 and a message naming the function.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(
                    -10,
                    "no such method: $functionName found in combo."
                )
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String? {
            when (functionName) {
                "get_unfinished_download_tasks" -> return getUnfinishedTasks().toString()
            }
            // Every other name gets this JSON error; here ret is a quoted string, unlike the
            // numeric -10 given to the invoke callback, and the class named is the Dispatcher's.
            return """{"ret":"-10","msg":"no such method: $functionName found in ${this::class.java.name}"}"""
        }
    }

    /**
     * Does nothing; observer registration is in the init block, which runs when DownloadModule is
     * first initialized.
     */
    override fun init(context: Application) {

    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {

    }

    //"true"（忽略大小写） -> true
    //其余包括null和空字符串都为false
    override fun enable(params: String?) {
        DownloadHandler.instance.enable = params.toBoolean()
    }

    /**
     * 创建下载任务
     */
    override fun createDownloadTasks(params: String?) {
        DownloadHandler.instance.createDownloadTasks(params)
    }

    /**
     * 暂停所有下载任务
     */
    override fun pauseAllDownloadTask() {
        DownloadHandler.instance.pauseAllDownloadTask()
    }

    /**
     * 开始所有有继续任务
     */
    override fun restartAllDownloadTask() {
        DownloadHandler.instance.restartAllDownloadTask()
    }

    /**
     * 暂停某个下载任务
     */
    override fun pauseDownloadTasks(params: String?) {
        DownloadHandler.instance.pauseDownloadTasks(params)
    }

    /**
     * 继续下载某个任务
     */
    override fun restartDownloadTasks(params: String?) {
        DownloadHandler.instance.restartDownloadTasks(params)
    }

    /**
     * 删除下载任务
     */
    override fun deleteDownloadTasks(params: String?) {
        DownloadHandler.instance.deleteDownloadTasks(params)
    }

    /**
     * 获取没有下载完成的任务
     */
    override fun getUnfinishedTasks(): String {
        return DownloadHandler.instance.getUnfinishedTasks()
    }

    /**
     * 设置最大同时下载任务数量
     */
    override fun setMaxConcurrentCount(params: String?) {
        DownloadHandler.instance.setMaxConcurrentCount(params)
    }

    /**
     * 允许使用蜂窝流量下载
     */
    override fun allowCellularDownload(params: String?) {
        DownloadHandler.instance.allowCellularDownload(params)
    }

    /**
     * 允许通知栏显示，可能会对接通知栏
     */
    override fun allowNotification(params: String?) {
        DownloadHandler.instance.allowNotification(params)
    }


    /**
     * 设置通知栏显示完成内容
     */
    override fun setFinishNoticeContent(params: String?) {
        DownloadHandler.instance.setFinishNoticeContent(params)
    }

    /**
     * 设置通知栏显示下载中内容
     */
    override fun setDownloadingNoticeContent(params: String?) {
        DownloadHandler.instance.setDownloadingNoticeContent(params)
    }

    override fun startLive(params: String?) {
        DownloadHandler.instance.startLive(params)
    }

    override fun stopLive() {
        DownloadHandler.instance.stopLive()
    }

    override fun updateProgress(params: String?) {
        DownloadHandler.instance.updateProgress(params)
    }

    /**
     * 下载开始提示
     */
    override fun showDownloadStartNotice(params: String?) {
        DownloadHandler.instance.showDownloadStartNotice(params)
    }

    /**
     * 下载结束通知栏
     */
    override fun showDownloadFinishNotice(params: String?) {
        DownloadHandler.instance.showDownloadFinishNotice(params)
    }

    /**
     * Runs once, when the DownloadModule object is first initialized; nothing in this file
     * unregisters the observer or the callback.
     */
    init {
        //注册combo内部AOP，监听activity的onDestroy生命周期
        LifecycleManager.registerActivityObserver(ActivityDestroyObserver)
        //注册app前后台监听
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                // Returning to the foreground also cancels notification 3 inside onAppForward.
                DownloadHandler.instance.onAppForward()
            }

            override fun onBackground() {
                DownloadHandler.instance.onAppBackground()
            }
        })
    }
}
