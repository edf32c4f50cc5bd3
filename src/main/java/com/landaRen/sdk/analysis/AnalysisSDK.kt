/*
 * Records analytics events. report and reportV2 check each action against openType, pack the
 * arguments into a ReportEntity and post it as a SAVE message to one background HandlerThread. On
 * that thread the entity becomes an UploadContent with device, app and event fields, which is
 * serialized to JSON and saved through DbManagerV2 under a random message id. A TimerHandler on
 * the same looper is started at init and started again after a save if it has stopped. init must
 * run before any report.
 */
package com.landaRen.sdk.analysis

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.GsonUtils
import java.util.UUID

/**
 * The constructor is private and the one instance comes from AnalysisHolder, so every caller
 * shares the same thread, timer and settings.
 */
class AnalysisSDK private constructor() {

    var log: Boolean = false
    /**
     * This is the reporting level used by needReport; null reports everything.
     */
    var openType: Int? = null
    var context: Context? = null
    /**
     * This is set only by the private init, and report and reportV2 post to it, so they rely on
     * init having run.
     */
    private var mWorkHandler: Handler? = null
    private var mTimerHandler: TimerHandler? = null

    object AnalysisHolder {
        val holder: AnalysisSDK = AnalysisSDK()
    }

    companion object {
        const val SAVE = 1
        const val TYPE_INFO = 1
        const val TYPE_ERROR = 2
        const val TYPE_WARNING = 3
        const val ERROR = "error"
        const val WARNING = "warning"
        @JvmField
        val instance: AnalysisSDK = AnalysisHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    fun setOpenType(type: Int) {
        openType = type
    }

    /**
     * Each call initializes DbManagerV2 again, but the work thread is created only once, and
     * context keeps the first value. log=false only skips AnalysisLog.openAll.
     */
    fun init(context: Context, log: Boolean) {
        this.log = log
        if (log) {
            AnalysisLog.openAll()
        }
        if (this.context == null) {
            this.context = context
        }
        DbManagerV2.instance.init(context)
        init()
    }

    private fun init() {
        // This guard makes repeated init calls reuse the existing thread and handler.
        if (mWorkHandler != null) {
            return
        }
        val mWorkThread = HandlerThread("analysisWorkThread")
        mWorkThread.start()
        mWorkHandler = Handler(mWorkThread.looper, object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // Any other message is ignored but still marked as handled by returning true.
                if (msg.what == SAVE && msg.obj is ReportEntity) {
                    val report = msg.obj as ReportEntity
                    AnalysisLog.d("save db now : $report")
                    val curTime = System.currentTimeMillis()
                    val uploadContent = UploadContent()
                    val commonInfo = CommonInfo()
                    commonInfo.platform = SDKInfo.clientType.toString()
                    // If either lookup throws, systemVersion and deviceId stay unassigned and the
                    // event is still saved.
                    try {
                        commonInfo.systemVersion = DeviceUtils.getDeviceVersion()
                        commonInfo.deviceId = report.deviceId ?: SDKInfo.deviceId()
                    }catch (e: Exception) {}
                    // Null fields fall back to placeholders: channelId 7 gives pkgChannel "7", and
                    // null gives "0". Empty strings pass through unchanged.
                    commonInfo.appVersion = report.channelVersion ?: "0.0.0"
                    commonInfo.pkgChannel = report.channelId?.toString() ?: "0"
                    val extraInfo = ExtraInfo()
                    extraInfo.appid = report.appId ?: "0"
                    extraInfo.comboVersion = report.comboVersion ?: "0.0.0"
                    extraInfo.clientMerchant = Build.BRAND
                    commonInfo.extraInfo = extraInfo
                    uploadContent.commonInfo = commonInfo
                    val eventInfo = EventInfo()
                    eventInfo.time = curTime.toString()
                    eventInfo.moduleName = report.action ?: "no action"
                    eventInfo.extraInfo = report.eventInfoExtra
                    uploadContent.eventInfo = eventInfo
                    val dbEntityV2 = DbEntityV2()
                    // The id joins the caller's deviceId, not the SDKInfo fallback, with a random
                    // UUID, so events from one device still get distinct ids.
                    dbEntityV2.msgId = "${report.deviceId}_${UUID.randomUUID()}"
                    dbEntityV2.eventTime = curTime.toString()
                    dbEntityV2.uploadContent = GsonUtils.toString(uploadContent)
                    DbManagerV2.instance.save(dbEntityV2)
                    // After each save a stopped timer is started again; when mTimerHandler is
                    // null, the safe call does nothing.
                    if (mTimerHandler == null || !mTimerHandler!!.isRunning) {
                        AnalysisLog.d("不包含上报的消息")
                        mTimerHandler?.start()
                    }
                }
                return true
            }

        })

        // The timer is built on the work thread's looper and started once, here.
        if (mTimerHandler == null) {
            mTimerHandler = TimerHandler(mWorkThread.looper)
            mTimerHandler!!.start()
        }
    }

    fun setUrl(url: String) {
        H.base = url
    }

    /**
     * Filtered actions return before anything is built. The entity is only posted, so the DB write
     * runs on the work thread, not on the caller's.
     */
    fun report(appId: String? = "", channelId: Int? = 1, comboVersion: String? = "", action: String?, openId: String?,
			   channelVersion: String?, deviceId: String?, eventInfoExtra: Map<String, String>? = null) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is " + openType + " and the action is " + action + ",it need not report!")
            return
        }
        val report = ReportEntity()
        report.appId = appId
        report.channelId = channelId
        report.comboVersion = comboVersion
        report.action = action
        report.openId = openId
        report.channelVersion = channelVersion
        report.deviceId = deviceId
        report.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(report.toString())
        Message.obtain(mWorkHandler, SAVE, report).sendToTarget()
    }

    /**
     * This takes the same path as report; only the eventInfoExtra map allows non-string values.
     */
    fun reportV2(appId: String? = "", channelId: Int? = 1, comboVersion: String? = "", action: String?, openId: String?,
                 channelVersion: String?, deviceId: String?, eventInfoExtra: Map<String, Any>? = null) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is " + openType + " and the action is " + action + ",it need not report!")
            return
        }
        val report = ReportEntity()
        report.appId = appId
        report.channelId = channelId
        report.comboVersion = comboVersion
        report.action = action
        report.openId = openId
        report.channelVersion = channelVersion
        report.deviceId = deviceId
        report.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(report.toString())
        Message.obtain(mWorkHandler, SAVE, report).sendToTarget()
    }

    /**
     * For example, TYPE_WARNING (3) passes "warning" and "error" and drops anything else,
     * including null; TYPE_ERROR (2) passes only "error"; null, TYPE_INFO or any other number
     * passes every action.
     */
    private fun needReport(action: String?): Boolean {
        if (openType == null
                || openType == TYPE_INFO) {
            return true
        } else if (openType == TYPE_WARNING) {
            return action == WARNING || action == ERROR
        } else if (openType == TYPE_ERROR) {
            return action == ERROR
        } else {
            return true
        }
    }

    /**
     * This is a fixed literal.
     */
    val version: String
        get() = "1.0.3"

}
