/*
 * Template for one-shot background work: a subclass implements the two halves, and a caller runs
 * execute once for each input.
 */
package com.landaren.sora.share.core

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A task whose work runs on the io thread and whose result comes back on the main thread. A null result, or an
 * exception thrown by the work, reaches doInMainThread as null.
 */
abstract class RxTask<I, O> {

    abstract fun doInBackground(input: I?): O?

    abstract fun doInMainThread(result: O?)

    /**
     * Each call builds its own subscription and keeps nothing, so tasks don't share state and
     * every run ends in exactly one doInMainThread call.
     */
    fun execute(input: I) {
        // RxJava carries no nulls, so the result travels in a one-element list.
        Observable.fromCallable { listOf(doInBackground(input)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ doInMainThread(it[0]) }, { doInMainThread(null) })
    }
}
