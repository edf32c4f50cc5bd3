/*
 * Uploads stored report events in batches on a dedicated handler thread. start() queues a delayed
 * message, and its handler calls report(). report() reads up to 100 encrypted rows, decrypts them,
 * writes the current device values into each, and hands the batch to reportInternal.
 * reportInternal signs the JSON body with HMAC-SHA1 over its headers, posts it synchronously, and
 * removes the rows through the DAO only when the reply has code 0. Each pass that finds rows
 * schedules the next one, so the loop repeats every ten seconds until the queue is empty.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

internal object ReportWorker {

    private const val SECRET_KEY = "REPORT_SIGN_KEY_PLACEHOLDER"

    private const val REPORT: Int = 1

    /**
     * Bound to the report thread's looper, so handleMessage and everything it calls run off the
     * caller's thread, one message at a time.
     */
    private val sHandler: Handler

    init {
        val handlerThread = HandlerThread("report-thread")
        handlerThread.start()
        // Runs the periodic report on the background thread
        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    /**
     * Empty body, but calling it makes the object's initializer run, which starts the report
     * thread.
     */
    fun init() {

    }

    /**
     * Posts one batch; its size stored rows are deleted only when the reply has code 0.
     */
    private fun reportInternal(reportEntities: List<ReportEntity>, size: Int) {

        val body = GsonUtils.toString(reportEntities)
        // Seconds since the epoch as text; 12345678 ms gives "12345".
        val date = (System.currentTimeMillis() / 1000).toString()
        val signature = "hmac-sha1"
        val contentType = "application/json; charset=utf-8"

        // The MD5 is taken over the exact string that is posted, so the header describes the bytes
        // actually sent.
        val md5 = MD5Utils.toMD5(body)


        val headerMap = mutableMapOf<String, String>()
        headerMap["cms-signature"] = signature
        headerMap["CONTENT-TYPE"] = contentType
        headerMap["CONTENT-MD5"] = md5
        headerMap["DATE"] = date
        // The signed string joins method, MD5, content type, date and signature name with newlines
        // in that order. The values are read back from the map, so what is signed is what is sent.
        headerMap["Authorization"] = sha1(
            "POST\n${headerMap["CONTENT-MD5"]}\n${headerMap["CONTENT-TYPE"]}\n${headerMap["DATE"]}\n${headerMap["cms-signature"]}",
            SECRET_KEY
        )

        val reply = OkhttpHelper.postSync(
            ReportH.url,
            body,
            headerMap
        )

        ComboLog.d("http result:$reply")
        // With no reply, the rows stay in the DAO and are sent again on the next pass.
        if (TextUtils.isEmpty(reply)) {
            return
        }
        try {
            val obj = JSONObject(reply)
            val code = obj.getInt("code")
            // Any other code, or a reply that is not JSON with an integer code, also keeps the
            // rows for a resend.
            if (code == 0) {
                reportSucceed(size)
            }
        } catch (e: JSONException) {
        }
    }

    fun start() {
        // Scheduling is skipped when a report message is already pending, so repeated calls do not
        // start parallel loops.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    /**
     * Deletes the oldest reportCounts rows: the rows the batch was read from, also those that could
     * not be read.
     */
    private fun reportSucceed(reportCounts: Int) {
        ReportEventDao.deleteOldestEvents(reportCounts)
    }

    private fun scheduleNext() {
        val message = Message.obtain()
        message.what = REPORT
        // Ten-second delay between passes.
        sHandler.sendMessageDelayed(message, 10 * 1000L)
    }

    internal fun report() {
        val events: List<String> = ReportEventDao.queryCountEvents(100)
        // An empty queue returns before scheduleNext, which ends the loop until start() is called
        // again.
        if (events.isEmpty()) {
            return
        }

        // Device values are read once per pass and then written into every entity in the batch.
        val activity = SDKConfig.instance.activity
        val deviceId = SDKInfo.deviceId()
        val packageName = activity.applicationInfo.packageName
        val clientType = SDKInfo.clientType
        val username = DeviceUtils.getUserName(activity)
        val model = DeviceUtils.getDeviceModel()
        val deviceVersion = DeviceUtils.getDeviceVersion()
        // The value is divided twice by 1024, so 4294967296 becomes 4096.
        val ramCapacity = DeviceUtils.getTotalRamSpace(activity) / 1024 / 1024
        val deviceFp = DeviceUniqueIdentifier.obtain()
        val screenResolutionX = DeviceUtils.getScreenResolutionX(activity)
        val screenResolutionY = DeviceUtils.getScreenResolutionY(activity)
        val processorCount = DeviceUtils.getCpuCores()
        val cpuModel = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)

        val totalReports = ArrayList<ReportEntity>(events.size)
        for (enc in events) {
            // Each stored row is encrypted JSON and must carry uploadContent. A row that does not
            // decrypt ("" from AESUtils) is left out of the batch and deleted with it.
            val dec = AESUtils.decrypt(enc)
            if (dec.isNullOrEmpty()) {
                continue
            }
            val report = GsonUtils.toBean<ReportEntity>(dec, ReportEntity::class.java)
            val uploadContent = report.uploadContent
            if (uploadContent!!.deviceInfo != null) {
                uploadContent.deviceInfo!!.setDeviceId(deviceId)
                uploadContent.deviceInfo!!.setPlat(clientType.toString())
                uploadContent.deviceInfo!!.setDeviceName(username)
                uploadContent.deviceInfo!!.setDeviceModel(model)
                uploadContent.deviceInfo!!.setBundleId(packageName)
                uploadContent.deviceInfo!!.setOs(deviceVersion)
                uploadContent.deviceInfo!!.setRamCapacity(ramCapacity)
                uploadContent.deviceInfo!!.setDeviceFp(deviceFp)
                uploadContent.deviceInfo!!.setDeviceSciX(screenResolutionX)
                uploadContent.deviceInfo!!.setDeviceSciY(screenResolutionY)
                uploadContent.deviceInfo!!.setProcessorCount(processorCount)
                uploadContent.deviceInfo!!.setProcessorType(cpuModel ?: "")
            }

            if (uploadContent.deviceInfo != null) {
                uploadContent.deviceInfo!!.setChannelSubid(SDKInfo.subChannelId())
            }
            if (uploadContent.logInfo != null) {
                uploadContent.logInfo!!.setActionId(uploadContent.logInfo!!.actionId)
            }
            totalReports.add(report)
        }
        // events.size is passed, not totalReports.size, so rows skipped for failing to decrypt are
        // counted in the delete. With 100 rows and 3 unreadable, 97 entities are sent and 100 rows
        // are deleted.
        reportInternal(totalReports, events.size)
        // The next pass is rescheduled whether or not the upload succeeded.
        scheduleNext()
    }

    /**
     * 使用HMAC-SHA1签名方法对data进行签名
     *
     * @param data 被签名的字符串
     * @param key  密钥
     */
    private fun sha1(data: String, key: String): String {
        ComboLog.d("sha1 :\n$data")
        try {
            val sha1 = "HmacSHA1"
            val signingKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), sha1)
            val mac = Mac.getInstance(sha1)
            mac.init(signingKey)
            // The HMAC-SHA1 result is 20 bytes, so the hex Authorization value is 40 characters.
            return byte2hex(mac.doFinal(data.toByteArray(Charsets.UTF_8)))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 二进制转十六进制字符串
     *
     * @param b 二进制字节数组
     */
    private fun byte2hex(b: ByteArray): String {
        val sb = StringBuilder()
        var hex: String
        for (value in b) {
            // Masking with 255 maps a negative byte into 0..255, so byte -1 gives "ff".
            hex = (value.toInt() and 255).toString(16)
            // A single hex digit is padded: byte 10 gives "a", written as "0a", which keeps two
            // characters per byte.
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString().lowercase(Locale.getDefault())
    }


}
