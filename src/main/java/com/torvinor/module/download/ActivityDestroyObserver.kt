/*
 * Reacts only to the exact ON_DESTROY status object, calling the same package-level stop that
 * DownloadHandler.stopLive uses, with the application context.
 */
package com.torvinor.module.download

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

/**
 * 监听activity的onDestroy生命周期
 */
internal object ActivityDestroyObserver : Observer {
    override fun update(o: Observable?, arg: Any?) {
        if (arg === ActivityStatus.ON_DESTROY) {  // onDestroy
            val context = ComboApplication.getContext()
            //Activity 销毁的时候把通知停掉
            stop(context)
        }
    }
}
