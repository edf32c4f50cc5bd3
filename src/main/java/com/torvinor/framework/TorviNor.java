/*
 * Static entry point the host game calls. It forwards each activity lifecycle callback to
 * LifecycleManager as an ActivityStatus, and passes named SDK calls with JSON arguments to
 * ComboInternal. Events that carry Android data (intent, permission results, activity result,
 * saved state, configuration) first attach that data to the status object and then publish it.
 * attachBaseContext runs ModulesManager.comboModules before publishing any status. init publishes
 * ON_CREATE.
 */
package com.torvinor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.base.SDKConfig;
import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.ApplicationStatus;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.framework.LifecycleManager;
import com.landaren.combo.framework.ModulesManager;

import java.util.Arrays;

/**
 * 各个厂商游戏 sdk 的统一接入点
 */
public class TorviNor {

    /**
     * Private; every member is static.
     */
    private TorviNor() {

    }

    public static void attachBaseContext(Context context) {
        // Runs before the status update, so module setup precedes the first published application
        // status.
        ModulesManager.INSTANCE.comboModules();
        ApplicationStatus appStatus = ApplicationStatus.ON_ATTACH_BASE_CONTEXT;
        // The context rides on the status object itself; listeners read it from the
        // ON_ATTACH_BASE_CONTEXT value passed below.
        appStatus.setAttachedContextData(new ApplicationStatus.AttachedContext(context));
        LifecycleManager.INSTANCE.updateApplicationStatus(appStatus);
    }

    public static void init() {
        // Publishes only the create status; no activity is supplied here, which is what
        // setActivity is for.
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_CREATE);
    }

    /**
     * 有返回值的 sdk 调用
     */
    public static String invokeReturn(String funcName, String json) {
        // Returns whatever ComboInternal returns for the name and JSON, unchanged.
        return ComboInternal.INSTANCE.invokeReturn(funcName, json);
    }

    /**
     * 没有返回值的 sdk 调用，结果经 invoke 回调返回
     */
    public static void invoke(String funcName, String callJson, int referID){
        // referID is forwarded unchanged alongside the call.
        ComboInternal.INSTANCE.invoke(funcName, callJson, referID);
    }

    public static void setActivity(Activity activity) {
        // Stored in the SDKConfig singleton.
        SDKConfig.Companion.getInstance().setActivity(activity);

    }

    public static void onStart() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_START);
    }

    public static void onResume() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_RESUME);
    }

    public static void onRestart() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_RESTART);
    }

    public static void onPause() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_PAUSE);
    }

    public static void onStop() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_STOP);
    }

    public static void onDestroy() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_DESTROY);
    }

    public static void onNewIntent(Intent intent) {
        ActivityStatus activityStatus = ActivityStatus.ON_NEW_INTENT;
        // ON_NEW_INTENT is a shared static value, so the intent is attached to that one object
        // just before this update is published.
        activityStatus.setIntentData(new ActivityStatus.IntentData(intent));
        LifecycleManager.INSTANCE.updateActivityStatus(activityStatus);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityStatus activityStatus = ActivityStatus.ON_REQUEST_PERMISSION_RESULT;
        // The permissions array is cloned before wrapping, so the list does not follow later
        // writes to the caller's array. grantResults is passed as is, and a null permissions array
        // throws here.
        activityStatus.setRequestPermissionResultData(new ActivityStatus.RequestPermissionResultData(requestCode, Arrays.asList(permissions.clone()), grantResults));
        LifecycleManager.INSTANCE.updateActivityStatus(activityStatus);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityStatus activityStatus = ActivityStatus.ON_ACTIVITY_RESULT;
        // Request code, result code and intent travel together in one payload.
        activityStatus.setActivityResultData(new ActivityStatus.ActivityResultData(requestCode, resultCode, data));
        LifecycleManager.INSTANCE.updateActivityStatus(activityStatus);
    }

    public static void onSaveInstanceState(Bundle outState) {
        ActivityStatus activityStatus = ActivityStatus.ON_SAVE_INSTANCE_STATE;
        activityStatus.setOnSaveInstanceStateData(new ActivityStatus.OnSaveInstanceStateData(outState));
        LifecycleManager.INSTANCE.updateActivityStatus(activityStatus);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        ActivityStatus activityStatus = ActivityStatus.ON_CONFIGURATION_CHANGED;
        activityStatus.setOnConfigurationChangedData(new ActivityStatus.OnConfigurationChanged(newConfig));
        LifecycleManager.INSTANCE.updateActivityStatus(activityStatus);
    }

    public static void onBackPressed() {
        // Carries no payload, like the other plain lifecycle forwards.
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_BACK_PRESSED);
    }

    public static void onAttachedToWindow() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_ATTACHED_TO_WINDOW);
    }

    public static void onDetachedFromWindow() {
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_DETACHED_TO_WINDOW);
    }
}
