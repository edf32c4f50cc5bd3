// Stand-in for the Android Support Library's android.support.v4.app.ActivityCompat (support-compat 28, served only
// as an AAR): the permission-rationale check, through the platform's own call.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    /** Whether the app should explain why it asks for permission (never before Android 6). */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
