// Stand-in for RxAndroid's io.reactivex.android.schedulers.AndroidSchedulers (RxAndroid is served only as an AAR):
// mainThread() runs work on the main looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    /**
     * Unlike RxAndroid, never routes through the RxAndroidPlugins main-thread hook.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
