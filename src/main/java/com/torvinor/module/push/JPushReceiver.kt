/*
 * Receives JPush SDK events. When a notification is opened, its title, content and ext are sent on
 * to the game as a local or remote push, depending on a flag in the extras. The badge is then
 * cleared and the launcher activity brought to the front. Tag results are matched by sequence
 * number to callbacks waiting in JPushPush.tagQueue, and each one is answered and then removed.
 * The remaining events are only logged.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.impl.JPushPush
import com.landaren.combo.framework.InvokeNotify
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        ComboLog.i("[onNotifyMessageOpened] $message")
        // These defaults hold when the extras are empty or can't be parsed, so such a notification
        // is reported as remote with an empty ext.
        var extraJson: String? = ""
        var localTag = false
        if (!TextUtils.isEmpty(message?.notificationExtras)) {
            try {
                val json = JSONObject(message?.notificationExtras)
                // A missing key leaves ext empty and the local flag false.
                extraJson = json.optString(PushConst.Keys.REMOTE_EXT)
                localTag = json.optBoolean(PushConst.Keys.LOCAL_TAG)
            } catch (e: JSONException) {
                ComboLog.w("onNotifyMessageOpened parse json failed ,maybe the ext key is not ${PushConst.Keys.REMOTE_EXT}", e)
            }
        }
        val params = arrayOf(
            PushConst.PushInfo.TITLE to message?.notificationTitle,
            PushConst.PushInfo.CONTENT to message?.notificationContent,
            PushConst.PushInfo.EXT to extraJson
        )
        if (localTag) {
            InvokeNotify.notify(PushConst.FuncName.NOTIFY_RECEIVE_LOCAL_PUSH, *params)
        } else {
            InvokeNotify.notify(PushConst.FuncName.NOTIFY_RECEIVE_REMOTE_PUSH, *params)
        }
        // Opening a notification resets the app badge to 0, the same as a dismissal does.
        JPushInterface.setBadgeNumber(context, 0)
        startMainActivity(context)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage) {
        ComboLog.d("[onNotifyMessageArrived] $message")
    }


    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage) {
        ComboLog.d("[onNotifyMessageDismiss] $message")
        JPushInterface.setBadgeNumber(context, 0)
    }

    override fun onRegister(context: Context?, registrationId: String) {
        ComboLog.d("[onRegister] $registrationId")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        ComboLog.d("[onConnected] $isConnected")
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        ComboLog.d(
            "[onAliasOperatorResult] -> $jPushMessage"
        )
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        ComboLog.d("[onCommandResult] $cmdMessage")
        if (cmdMessage != null) {
            // Only command 10000 with extras is handled. It reads a token and a platform code, and
            // the code only picks a label for the log, so a code not listed, such as 7, logs as
            // unknown.
            if (cmdMessage.cmd == 10000 && cmdMessage.extra != null) {
                val token: String? = cmdMessage.extra.getString("token")
                val platform = cmdMessage.extra.getInt("platform")
                val platformText: String = when (platform) {
                    1 -> "小米"
                    2 -> "华为"
                    3 -> "魅族"
                    4 -> "OPPO"
                    5 -> "VIVO"
                    6 -> "ASUS"
                    8 -> "FCM"
                    else -> "unknown"
                }
                ComboLog.e("获取到 $platformText 的token:$token")
            }
        }
    }


    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        val tagQueue = JPushPush.tagQueue
        // Results come back asynchronously. The sequence number stored with the request is the
        // only link back to its callback. A null message gives a null sequence.
        val sequence: Int? = jPushMessage?.sequence
        if (tagQueue.containsKey(sequence)) {
            val callback = tagQueue[sequence]
            if (callback != null) {
                // A failed request (error code not 0) answers FAILED (-201) with the code. A clear
                // reports a fixed message with no tags; every other tag call returns the tags from
                // the result.
                if (jPushMessage == null || jPushMessage.errorCode != 0) {
                    callback.callback(PushInvokeResult.FAILED, "${callback.invokeName()} failed, error code ${jPushMessage?.errorCode}")
                } else if (callback.invokeName() == PushConst.FuncName.CLEAR_TAGS) {
                    callback.callbackSuccess("clear_tags success")
                } else {
                    callback.callbackSuccess(
                        "${callback.invokeName()} success",
                        "tags" to jPushMessage?.tags
                    )
                }
                // Removing the entry after it is answered means a repeated result for the same
                // sequence finds nothing, so the callback fires once.
                JPushPush.tagQueue.remove(sequence)
            }
        }
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
        val tagQueue = JPushPush.tagQueue
        val seq: Int? = jPushMessage?.sequence
        // Looks the callback up directly. A sequence with no stored callback is skipped and
        // nothing is removed.
        val callback = tagQueue[seq]
        var code: Int
        var msg: String
        if (callback != null) {
            // A bound tag answers 0 with 存在. An unbound tag or a null message answers FAILED
            // (-201) with 不存在.
            if (jPushMessage == null || !jPushMessage.tagCheckStateResult) {
                code = PushInvokeResult.FAILED
                msg = "不存在"
            } else {
                code = 0
                msg = "存在"
            }
            callback.callback(code, msg)
            JPushPush.tagQueue.remove(seq)
        }
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)

    }


    /**
     * 启动游戏
     */
    private fun startMainActivity(context: Context?) {
        // Starting from a receiver context needs NEW_TASK. CLEAR_TOP together with SINGLE_TOP
        // reuses a running instance at the top and delivers the intent to its onNewIntent, closing
        // any activities above it, instead of creating a second instance.
        val intent = Intent(context, PushUtils.getLauncherActivity(context))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // With a null context, nothing is started.
        context?.startActivity(intent)
    }
}
