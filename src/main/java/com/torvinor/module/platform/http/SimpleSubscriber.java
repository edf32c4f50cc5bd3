/*
 * Shows a toast on the main thread for each request error, choosing the text by exception type,
 * and passes each result to the abstract call. Subclasses can adjust the API error text through
 * isApiExceptionShow and getAPIExceptionShow. interruptOnError(true) makes onError stop right
 * after the SafeSubscriber handling, with no toast and no onCompleted.
 */
package com.torvinor.module.platform.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import retrofit2.HttpException;
import com.landaRen.support.constants.S;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SafeSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Subscriber封装处理错误及中断执行。
 * @param <T>
 */
public abstract class SimpleSubscriber<T> extends SafeSubscriber<T> {

    /**
     * Bound to the main looper, so the toasts are shown on the main thread whichever thread
     * onError is called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean interruptEnabled;

    public SimpleSubscriber() {
        interruptEnabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("SimpleSubscriber onStart");
    }

    @Override
    public void onCompleted() {
        LogUtils.i("http complete");
    }

    @Override
    public void onError(final Throwable e) {
        super.onError(e);
        if (interruptEnabled) {
            return;
        }
        // After the toast, the posted task logs the error and calls onCompleted, so completion
        // still runs after a failure, on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(e instanceof APIException) {
                    // The text is chosen in this order: getAPIExceptionShow if it is non-empty,
                    // else the exception's own description, else S.unknowHost.
                    if (isApiExceptionShow()) {
                        if (!TextUtils.isEmpty(getAPIExceptionShow())) {
                            ReplaceableUIManager.INSTANCE.showToast(getAPIExceptionShow());
                        } else {
                            if (TextUtils.isEmpty(((APIException) e).getDescrible())) {
                                ReplaceableUIManager.INSTANCE.showToast(S.unknowHost);
                            } else {
                                ReplaceableUIManager.INSTANCE.showToast(((APIException) e).getDescrible());
                            }
                        }
                    }
                    LogUtils.e("http error " + e.getMessage());
                } else if(e instanceof retrofit2.HttpException) {
                    // 429 is checked first because it would otherwise match the 4xx branch. Other
                    // codes are sorted by their first decimal digit: 404 shows httpError4xx
                    // formatted with "404", 503 shows the 5xx text, and any other code, such as
                    // 302, shows S.unknowHost.
                    if(((HttpException) e).code() == 429) {
                        ReplaceableUIManager.INSTANCE.showToast(S.httpError429);
                    } else if(String.valueOf(((HttpException) e).code()).startsWith("4")) {
                        ReplaceableUIManager.INSTANCE.showToast(String.format(S.httpError4xx ,((HttpException) e).code() + ""));
                    } else if(String.valueOf(((HttpException) e).code()).startsWith("5")) {
                        ReplaceableUIManager.INSTANCE.showToast(String.format(S.httpErrorServer5xx, ((HttpException) e).code() + ""));
                    } else {
                        ReplaceableUIManager.INSTANCE.showToast(S.unknowHost);
                    }
                } else if(e instanceof UnknownHostException) {
                    ReplaceableUIManager.INSTANCE.showToast(S.unknowHost);
                } else if(e instanceof SocketTimeoutException) {
                    ReplaceableUIManager.INSTANCE.showToast(S.httpTimeOut);
                } else if(e instanceof ConnectException) {
                    ReplaceableUIManager.INSTANCE.showToast(S.unknowHost);
                } else {
                    ReplaceableUIManager.INSTANCE.showToast(S.unknowHost);
                }
                LogUtils.w(e);
                onCompleted();
            }
        });
    }

    @Override
    public void onNext(T t) {
        // The result is handled before onCompleted runs.
        call(t);
        onCompleted();
    }

    // 如果报错，是否被中断。
    public void interruptOnError(boolean interrupt) {
        interruptEnabled = interrupt;
    }

    // 抽象执行方法
    public abstract void call(T t);

    // API异常，是否需要显示错误。
    public boolean isApiExceptionShow() {
        return true;
    }

    // API异常，定义错误显示。
    public String getAPIExceptionShow() {
        return "";
    }
}
