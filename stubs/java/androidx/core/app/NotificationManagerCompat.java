// Stand-in for androidx.core.app.NotificationManagerCompat (androidx core ships only as an AAR): only the members
// the SDK calls, read from the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Whether the user lets this app post notifications. */
    public boolean areNotificationsEnabled() {
        // Unlike the library, which checks app ops below Android 7, this always asks
        // NotificationManager.
        return manager.areNotificationsEnabled();
    }
}
