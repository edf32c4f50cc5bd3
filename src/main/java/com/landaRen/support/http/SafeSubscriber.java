/*
 * Logs any error at warn level and then unsubscribes, unless already unsubscribed; subclasses
 * supply onNext and onCompleted.
 */
package com.landaRen.support.http;

import com.landaRen.support.utils.LogUtils;

import rx.Subscriber;

/**
 * A subscriber that lets go of its subscription once an error arrives.
 */
public abstract class SafeSubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable e) {
        LogUtils.w("subscriber error", e);
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
