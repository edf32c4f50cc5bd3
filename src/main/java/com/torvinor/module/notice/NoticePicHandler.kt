package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BuildConfig
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.torvinor.support.base.valueIsNotNull
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only PicHolder calls the private constructor in the shown code; callers reach the object through
 * instance or getInstance().
 */
class NoticePicHandler private constructor() {

    /**
     * Set by setPicSwitch. When false, downloadPic still requests and parses the lists but leaves
     * dialogs unchanged; showPopImage does not check it.
     */
    var isOpen: Boolean = false

    @Volatile
    private var dialogs: ArrayList<NoticePicDialog> = ArrayList()
    /**
     * Insertion-ordered queue of the dialogs that were ready when showPopImage ran. A value turns
     * true once showNextImage puts that dialog on screen, and entries leave only through their
     * close listener or the clear() in showPopImage.
     */
    private val readyDialogs: LinkedHashMap<NoticePicDialog, Boolean> = LinkedHashMap()
    var todayPicShow: Set<String> = mutableSetOf()

    object PicHolder {
        val holder = NoticePicHandler()
    }

    /**
     * Rebuilds dialogs whenever the switch is on. Every outcome, including request failure or a
     * missing data payload, ends in callback().
     */
    fun downloadPic(callback: () -> Unit) {

        val applicationContext = ComboApplication.getContext()

        // Pictures shown today, as getPicShowValue(id). Checked below against each entry's "id".
        todayPicShow = NoticeUtils.getTodaySet(applicationContext)

        // The same query as consumeAlertPic minus pic_id. The request is sent only from onSuccess
        // of valueIsNotNull.
        val params: MutableMap<String, String?> = hashMapOf(
            "game" to SDKInfo.game(),
            "game_biz" to SDKInfo.gameBiz(),
            "region" to ComboInternal.accountChannelInternal().serverId,
            "platform" to "android",
            "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
            "lang" to NoticeModule.language,
            "uid" to NoticeUtils.getUid(),
            "level" to NoticeUtils.getLevel()
        )

        params.valueIsNotNull(listOf("level"), object : SimpleCallback<String, String> {
            override fun onSuccess(s: String) {

                OkhttpHelper.get(
                    NoticeH.getCheckPopImagesUrl(),
                    params,
                    H.getHeader(),
                    object : com.landaRen.support.http.SimpleCallback<Any>() {
                        override fun onUiSuccess(entity: Any) {

                            if (BuildConfig.DEBUG) {
                                ComboLog.e("get Alert Pic OnSuccess : $entity")
                            }

                            // A null payload ends the call here, leaving dialogs untouched.
                            val data = H.getData(entity) ?: run {
                                callback()
                                return
                            }

                            try {

                                // If any list key is missing, JSONObject("") or JSONArray("")
                                // throws, so the catch below skips the rebuild and the previous
                                // dialogs stay.
                                val dataJson = JSONObject(data)

                                val popImageList = JSONObject(
                                    dataJson.optString("pop_image_list", "")
                                )

                                val helpPopImageListJS = JSONArray(
                                    popImageList.optString("help_pop_image_list", "")
                                )
                                val stickerPopImageListJS = JSONArray(
                                    popImageList.optString("sticker_pop_image_list", "")
                                )
                                val nuxPopImageListJS = JSONArray(
                                    popImageList.optString("nux_pop_image_list", "")
                                )

                                //解析数据
                                if (isOpen) {
                                    val newList = ArrayList<NoticePicDialog>()
                                    // Indices run in one sequence across the lists: nux from 0,
                                    // sticker offset by the nux length, help by nux plus sticker.
                                    // They follow the position in the source array, so entries
                                    // skipped by the daily check leave gaps.
                                    for (index in 0 until nuxPopImageListJS.length()) {
                                        val popPic = nuxPopImageListJS.optJSONObject(index)
                                        // A missing "mode" counts as 2, so it is limited by the
                                        // daily record. A missing "id" reads as 0.
                                        val mode = popPic.optInt("mode", 2)

                                        //mode 1 不受每日展示记录限制
                                        if (mode == 1 || !todayPicShow.contains(NoticeUtils.getPicShowValue(popPic.optInt("id")))) {
                                            newList.add(
                                                NoticePicDialog().parse(
                                                    popPic, index
                                                )
                                            )
                                        }
                                    }

                                    for (index in 0 until stickerPopImageListJS.length()) {
                                        val popPic = stickerPopImageListJS.optJSONObject(index)
                                        val mode = popPic.optInt("mode", 2)

                                        //mode 1 不受每日展示记录限制
                                        if (mode == 1 || !todayPicShow.contains(NoticeUtils.getPicShowValue(popPic.optInt("id")))) {
                                            newList.add(
                                                NoticePicDialog().parse(
                                                    popPic,
                                                    index + nuxPopImageListJS.length()
                                                )
                                            )
                                        }
                                    }

                                    for (index in 0 until helpPopImageListJS.length()) {
                                        val popPic = helpPopImageListJS.optJSONObject(index)
                                        val mode = popPic.optInt("mode", 2)

                                        //mode 1 不受每日展示记录限制
                                        if (mode == 1 || !todayPicShow.contains(NoticeUtils.getPicShowValue(popPic.optInt("id")))) {
                                            newList.add(
                                                NoticePicDialog().parse(
                                                    popPic,
                                                    index + nuxPopImageListJS.length() + stickerPopImageListJS.length()
                                                )
                                            )
                                        }

                                    }

                                    // Sorts by index, descending. With 2 nux, 1 sticker and 1 help
                                    // entry, the indices are 0, 1, 2, 3 and the final order is 3,
                                    // 2, 1, 0, so help entries come first and nux entries last.
                                    newList.sortWith { o1, o2 ->
                                        val i = o1.index - o2.index
                                        when {
                                            i > 0 -> -1
                                            i < 0 -> 1
                                            else -> 0
                                        }
                                    }

                                    this@NoticePicHandler.dialogs = newList
                                }

                            } catch (e: Exception) {
                                if (BuildConfig.DEBUG) {
                                    ComboLog.e("downloadPic error : ", e)
                                }
                            }
                            // Reached after success or a caught parse error, so callback sees
                            // either the new list or the old one.
                            callback()
                        }

                        override fun onUiFailure(code: Int, msg: String) {
                            ComboLog.w("get Alert Pic :$code,msg:$msg")
                            callback()
                        }
                    })
            }

            override fun onFailed(f: String) {
                ComboLog.e("getAlertPic failed,$f")
                callback()
            }
        })
    }

    fun setPicSwitch(isOpen: Boolean) {
        this.isOpen = isOpen
    }

    /**
     * The Boolean result is decided at once from dialogs, while filling readyDialogs and showing
     * happen later on the main thread.
     */
    fun showPopImage(withAnimate: Boolean = false) =
        if (this@NoticePicHandler.dialogs.any { it.isReady() }) {
            NoticeHandler.instance.mMainHandler.post {

                // Rebuilding from scratch drops any queue left from an earlier call. The new
                // entries follow dialogs order, and each flag stays false until showNextImage
                // picks it.
                readyDialogs.clear()
                for (dialog in dialogs) {
                    if (dialog.isReady())
                        readyDialogs[dialog] = false
                }
                showNextImage()

                // showNextImage has already called show(true) on the head, so this adds the
                // animation to that same dialog. The empty check skips it when the posted rebuild
                // found no ready dialog.
                if (withAnimate && readyDialogs.isNotEmpty()) {
                    readyDialogs.getHead().showWithAnimator()
                }
            }
            true
        } else {
            // Sends the same close notice that showNextImage sends for an empty queue.
            InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
            false
        }

    /**
     * The outcome of this request is only logged; no local state or callback is involved.
     */
    fun consumeAlertPic(id: Int) {

        val params: MutableMap<String, String?> = hashMapOf(
            "game" to SDKInfo.game(),
            "game_biz" to SDKInfo.gameBiz(),
            "region" to ComboInternal.accountChannelInternal().serverId,
            "platform" to "android",
            "bundle_id" to ComboApplication.getContext().applicationInfo.packageName,
            "lang" to NoticeModule.language,
            "pic_id" to id.toString(),
            "uid" to NoticeUtils.getUid(),
            "level" to NoticeUtils.getLevel()
        )

        params.valueIsNotNull(listOf("level"), object : SimpleCallback<String, String> {
            override fun onSuccess(s: String) {

                OkhttpHelper.get(
                    NoticeH.getConsumePopImageUrl(),
                    params,
                    H.getHeader(),
                    object : com.landaRen.support.http.SimpleCallback<Any>() {
                        override fun onUiFailure(code: Int, msg: String) {
                            ComboLog.w("get notice pic error $code , $msg")
                        }

                        override fun onUiSuccess(entity: Any) {
                            ComboLog.i("consume id $id success")
                        }
                    })
            }

            override fun onFailed(f: String) {
                ComboLog.e("comsume alert pic error :$f")
            }
        })

    }

    /**
     * Hides only dialogs flagged true, meaning already shown and not yet closed. Their entries
     * stay in the map so onResume can show them again.
     */
    fun onAppBackground() {
        readyDialogs.forEach {
            if (it.value) {
                ComboLog.d("hide:$it")
                it.key.hide()
            }
        }
    }

    /**
     * Each flagged dialog is re-shown in its own post to the main handler; unflagged entries wait
     * for showNextImage.
     */
    fun onResume() {
        readyDialogs.forEach {
            ComboLog.d("is showing : ${it.key.isShowing}")
            if (it.value) {
                ComboLog.d("show:$it")
                NoticeHandler.instance.mMainHandler.post {
                    it.key.show(true)
                }
            }
        }
    }

    /**
     * Each close dismisses and removes the head, then calls this again, so the queue drains one
     * dialog per close until the empty case sends the close notice.
     */
    private fun showNextImage() {
        if (readyDialogs.size == 0) {
            ComboLog.i("展示完毕")
            InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
            return
        }

        val head = readyDialogs.getHead()
        try {
            head.setCloseListener {
                head.dismiss()
                readyDialogs.remove(head)
                showNextImage()
            }

            // Flagged before showing, so onAppBackground and onResume treat it as on screen.
            readyDialogs[head] = true

            val popImageParams = JSONObject().apply {
                put("mode", head.mode)
                put("id", head.id)
                put("img", head.url)
            }.toString()

            // Passes the head's mode, id and image URL as one JSON string.
            InvokeNotify.notify("notice_pop_image", popImageParams)

            head.show(true)
        } catch (e: Exception) {
            ComboLog.e("show next image error", e)
        }
    }

    companion object {
        @JvmField
        val instance = PicHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }
}
