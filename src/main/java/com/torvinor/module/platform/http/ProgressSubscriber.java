/*
 * Shows a loading toast when a request starts and closes it when the request completes or fails.
 * Both steps happen only while the activity that was current when the subscriber was created is
 * still open.
 */
package com.torvinor.module.platform.http;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.openapi.ComboApplication;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

/**
 * 带Progress的订阅者
 * @param <T>
 */
public abstract class ProgressSubscriber<T> extends SimpleSubscriber<T> {

    /**
     * Captured once when the subscriber is built, so a later change of the current activity does
     * not affect this check.
     */
    private Activity mActivity = ComboApplication.getCurrentActivity();

    @Override
    public void onStart() {
        super.onStart();
        if(mActivity != null && !mActivity.isFinishing()) {
            String text = TextUtils.isEmpty(getNoticeText()) ? S.loading : getNoticeText();
            ReplaceableUIManager.INSTANCE.showToastWithLoading(text);
        }
    }

    @Override
    public void onCompleted() {
        LogUtils.d("progress onCompleted");
        super.onCompleted();
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        // Closes the toast before the error is handled. Unless interrupted, SimpleSubscriber's
        // posted task later calls onCompleted, which closes it again.
        dismissDialog();
        super.onError(e);
    }

    @Override
    public void onNext(T t) {
        // Replaces SimpleSubscriber.onNext, so the toast is already closed before call receives
        // the value.
        onCompleted();
        call(t);
    }

    public void dismissDialog() {
        if(mActivity != null && !mActivity.isFinishing()) {
            ReplaceableUIManager.INSTANCE.closeToastWithLoading();
        }
    }
    @Deprecated
    public String getNoticeText() {
        return "";
    }
}
