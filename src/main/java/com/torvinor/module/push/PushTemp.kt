/*
 * Template for a push adapter in which every open hook does nothing until a subclass overrides it.
 * registerLifeCycleEvents connects activity and application lifecycle events to those hooks.
 * Nothing fires until it is called. The game-facing methods each take one raw parameter string,
 * and getResultJson builds the reply text from a code, a message and optional data.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ApplicationStatus
import com.landaren.combo.framework.LifecycleManager
import java.util.Observable
import java.util.Observer

abstract class PushTemp {

    /**
     * Each call registers new observer objects with LifecycleManager, one for activity events and
     * one for application events.
     */
    fun registerLifeCycleEvents() {
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                // An activity's ON_CREATE calls init, and ON_NEW_INTENT forwards its intent, which
                // may be null.
                if (arg == ActivityStatus.ON_NEW_INTENT) {
                    val status = arg as ActivityStatus
                    onNewIntent(status.intentData?.intent)
                } else if (arg == ActivityStatus.ON_CREATE) {
                    init()
                }
            }

        })

        LifecycleManager.registerApplicationObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                // attachBaseContext and appOnCreate run only when the status carries a non-null
                // context or app. Otherwise the event is dropped.
                if (arg == ApplicationStatus.ON_ATTACH_BASE_CONTEXT) {
                    val status = arg as ApplicationStatus
                    status.attachedContextData?.context?.apply {
                        attachBaseContext(this)
                    }
                } else if (arg == ApplicationStatus.ON_APP_CREATE) {
                    val status = arg as ApplicationStatus
                    status.appCreated?.app?.apply {
                        appOnCreate(this)
                    }
                }
            }
        })
    }

    open fun init() {}

    open fun attachBaseContext(context: Context) {}

    open fun appOnCreate(context: Context) {}

    open fun onNewIntent(intent: Intent?) {}

    open fun gameInit() {}

    open fun enterGame() {}

    open fun setAlias(params: String?) {}

    open fun deleteAlias(params: String?) {}

    open fun cleanTags(params: String?) {}

    open fun getAllTags(params: String?) {}

    open fun checkTagBindState(params: String?) {}

    open fun deleteTags(params: String?) {}

    open fun addTags(params: String?) {}

    open fun setTags(params: String?) {}

    open fun clearLocalNotifications(params: String?) {}

    open fun removeLocalNotification(params: String?) {}

    open fun addLocalNotification(params: String?) {}

    /**
     * Builds an object with "ret" and "msg", and adds "data" only when it is given. For example,
     * the defaults give ret 0 and msg 成功 with no data key.
     */
    fun getResultJson(code: Int = 0, msg: String = "成功", data: Map<String, Any?>? = null): String {
        return GsonUtils.toString(
            hashMapOf<String?, Any?>(
                "ret" to code, "msg" to msg,
            ).apply {
                if (null != data) {
                    this["data"] = data
                }
            }
        )
    }
}
