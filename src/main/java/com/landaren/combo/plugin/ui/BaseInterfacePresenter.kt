/*
 * Presenter base whose onDestroy clears every subscription added to compositeSubscription, and
 * which opts into UIStack tracing.
 */
package com.landaren.combo.plugin.ui

import rx.subscriptions.CompositeSubscription

abstract class BaseInterfacePresenter(protected val currentInterfaceId: String) : IUILifecycle {

    protected val compositeSubscription = CompositeSubscription()

    override fun onCreate() {

    }

    override fun onDestroy() {
        compositeSubscription.clear()
    }

    override fun needTraceUIStack(): Boolean {
        return true
    }
}
