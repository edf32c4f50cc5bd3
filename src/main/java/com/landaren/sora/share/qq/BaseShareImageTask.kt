/*
 * Resolves the share's image to a local file path in the background, then on the main thread
 * either reports an argument failure when no path came back or passes the path to the subclass
 * through onObtainFileUrl.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import com.landaren.sora.share.core.RxTask
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareConstants.FileLimit
import com.landaren.sora.share.core.ShareConstants.ShareError

/**
 * Support QQ Channel Share
 */
abstract class BaseShareImageTask(private val context: Activity) : RxTask<ShareData, String>() {

    override fun doInBackground(input: ShareData?): String? {

        // A null input or a null img short-circuits to null here, which doInMainThread reports as
        // ShareError.ERROR_ARGUMENT.
        return input?.img?.getFileUrl(context, false, mutableListOf(), FileLimit.QQ)
    }

    override fun doInMainThread(result: String?) {
        if (result == null) {
            ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "获取图片本地路径失败")
        } else {
            onObtainFileUrl(result)
        }
    }

    abstract fun onObtainFileUrl(url: String)
}
