/*
 * Holds the current activity and application status and publishes each change through two
 * java.util.Observable instances. An application update that repeats the current status is
 * dropped, while activity updates always notify. reset forgets both statuses without notifying
 * anyone. clearAll drops the observers but keeps the statuses.
 */
package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/**
 * @Description： Activity和Application的生命周期管理
 */
object LifecycleManager {

    /**
     * Both statuses start as UNKNOWN until their first update.
     */
    private var currentActivityStatus: ActivityStatus = ActivityStatus.UNKNOWN
    private var currentApplicationStatus: ApplicationStatus = ApplicationStatus.UNKNOWN

    fun updateActivityStatus(status: ActivityStatus) {
        currentActivityStatus = status
        activityStatusObservable.onUpdate(status)
    }

    fun updateApplicationStatus(status: ApplicationStatus) {
        if (status == currentApplicationStatus) {
            // 状态未变化时不重复通知
            return
        }
        currentApplicationStatus = status
        applicationStatusObservable.onUpdate(status)
    }

    fun currentApplicationStatus(): ApplicationStatus {
        return currentApplicationStatus
    }

    fun currentActivityStatus(): ActivityStatus {
        return currentActivityStatus
    }

    private val activityStatusObservable = object : Observable() {
        fun onUpdate(status: ActivityStatus) {
            // notifyObservers does nothing unless setChanged is called first, and it clears the
            // flag afterwards.
            setChanged()
            notifyObservers(status)
        }
    }

    private val applicationStatusObservable = object : Observable() {
        fun onUpdate(status: ApplicationStatus) {
            setChanged()
            notifyObservers(status)
        }
    }

    fun registerActivityObserver(observer: Observer) {
        // addObserver ignores an observer that is already registered, so each observer is notified
        // once per update.
        activityStatusObservable.addObserver(observer)
    }

    fun registerApplicationObserver(observer: Observer) {
        applicationStatusObservable.addObserver(observer)
    }

    fun unregisterActivityObserver(observer: Observer) {
        activityStatusObservable.deleteObserver(observer)
    }

    fun unregisterApplicationObserver(observer: Observer) {
        applicationStatusObservable.deleteObserver(observer)
    }

    fun clearAllActivityObservers() {
        activityStatusObservable.deleteObservers()
    }

    fun clearAllApplicationObservers() {
        applicationStatusObservable.deleteObservers()
    }

    fun clearAll() {
        clearAllActivityObservers()
        clearAllApplicationObservers()
    }

    fun reset() {
        // After a reset, an application update to UNKNOWN is dropped as unchanged.
        currentActivityStatus = ActivityStatus.UNKNOWN
        currentApplicationStatus = ApplicationStatus.UNKNOWN
    }

}
