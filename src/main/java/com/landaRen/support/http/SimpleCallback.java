/*
 * Forwards onSuccess and onFailure unchanged to the two abstract methods and leaves onStart and
 * onComplete empty, so a subclass only has to handle the outcome.
 */
package com.landaRen.support.http;

/**
 * A Callback reduced to its result: onUiSuccess or onUiFailure, on the main thread.
 */
public abstract class SimpleCallback<T> implements Callback<T> {

    public abstract void onUiSuccess(T result);

    public abstract void onUiFailure(int code, String msg);

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T result) {
        onUiSuccess(result);
    }

    @Override
    public void onFailure(int code, String msg) {
        onUiFailure(code, msg);
    }

    @Override
    public void onComplete() {
    }
}
