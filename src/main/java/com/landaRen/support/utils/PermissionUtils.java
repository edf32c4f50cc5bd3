/*
 * Wraps the Activity permission calls with null and empty checks: one form only tests a
 * permission, another tests several and requests the missing ones in one go, and checkShow reports
 * the rationale flag.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The results of a request arrive in the activity's
 * onRequestPermissionsResult with the request code given here.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Whether the permission is granted. A null activity or permission counts as not granted.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is granted. Otherwise the missing ones are requested with
     * requestCode and false is returned.
     */
    public static boolean checkPermission(Activity activity, int requestCode, String... permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        List<String> missing = new ArrayList<>();
        // Null or empty entries are skipped, neither granted nor requested; e.g. for CAMERA, ""
        // and RECORD_AUDIO with only the camera granted, just RECORD_AUDIO is asked for.
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && !checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // An empty list of permissions also lands here and returns true without any request.
        if (missing.isEmpty()) {
            return true;
        }
        // The answer comes later; false means a request was made, not that the user refused.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Whether the system would show a rationale, i.e. the user refused without "don't ask again".
     */
    public static boolean checkShow(Activity activity, String permission) {
        if (activity == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        // Also false for a permission never asked for, so this alone cannot tell that case apart
        // from a permanent refusal.
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
