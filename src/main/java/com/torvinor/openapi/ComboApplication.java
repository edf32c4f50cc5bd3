/*
 * Application class that publishes the app context and the current activity through static
 * getters, and starts the framework Initializer. From Android P on, a process other than the main
 * one gets its own WebView data directory. Only in the main process does it count started
 * activities and report foreground and background changes to LifecycleObservable.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.framework.Initializer;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.utils.AppContextUtils;
import com.landaren.combo.framework.LifecycleObservable;

public class ComboApplication extends Application {

    /**
     * Set in onCreate, so it is null before the application is created.
     */
    private static Context sContext;
    private static Activity sCurrentForegroundActivity;
    private static Activity sGameRenderActivity;
    /**
     * Number of started activities that are not yet stopped. A change from 0 to 1 reports
     * foreground, and a change from 1 to 0 reports background.
     */
    private int actCount = 0;

    public static Context getContext(){
        return sContext;
    }

    /**
     * Falls back to the game activity while no activity is resumed, for example after the current
     * one has stopped.
     */
    public static Activity getCurrentActivity() {
        return sCurrentForegroundActivity == null ? sGameRenderActivity : sCurrentForegroundActivity;
    }

    public static void setGameActivity(Activity activity) {
        sGameRenderActivity = activity;
    }

    @Override
    public void onCreate() {
        ComboLog.i("application onCreate");
        sContext = getApplicationContext();
        AppContextUtils.INSTANCE.setAppContext(sContext);
        // Runs after the app context is stored in AppContextUtils, so code started here can
        // already read it.
        Initializer.INSTANCE.start(this);
        super.onCreate();
        boolean isAppProcess = true;
        // getProcessName requires API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = getProcessName();
            ComboLog.d("processName:" + process);
            // WebView does not allow several processes to share one data directory, so each
            // secondary process gets a suffix named after the process. setDataDirectorySuffix
            // throws once WebView is already in use, and that exception is ignored.
            if(!getApplicationContext().getPackageName().equals(process)) {
                try {
                    WebView.setDataDirectorySuffix(process);
                } catch (Exception ignore) {
                }
            }
            // Below Android P this stays true, so the lifecycle callbacks are always registered
            // there.
            isAppProcess = TextUtils.equals(process, getApplicationContext().getPackageName());
        }

        ComboLog.d("onCreate " + getApplicationContext());

        if (isAppProcess){
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ComboLog.d("onActivityStarted:" + activity);
                    actCount++;
                    if (actCount == 1){
                        LifecycleObservable.INSTANCE.invokeApplicationForeground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sCurrentForegroundActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ComboLog.d("onActivityStopped:" + activity);
                    actCount--;
                    if (actCount == 0){
                        LifecycleObservable.INSTANCE.invokeApplicationBackground();
                    }
                    // Cleared only if the stopped activity is still the current one. Going from A
                    // to B resumes B before A stops, so A's stop leaves B as current.
                    if (activity == sCurrentForegroundActivity) {
                        sCurrentForegroundActivity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });


        }


    }
}
