// Stand-in for the push client SDK's cn.jpush.android.api.JPushInterface (the SDK is not served as an Android jar):
// only the members the SDK calls, doing the client's work on the device. init registers the device once (a
// registration id kept in the app's preferences); the alias and the tags are kept per device in those preferences;
// each alias/tag/check request is answered on the main thread to the app's JPushMessageReceiver subclass, the
// receiver the manifest declares for action ACTION_RECEIVE_MESSAGE. Local notifications are posted with
// NotificationManager at their broadcast time; opening one (its content intent) hands it to that receiver.
// There is no push server: remote pushes, phone-maker channels, badges and location are not offered.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String KIND_ALIAS = "alias";
    public static final String KIND_TAG = "tag";
    public static final String KIND_CHECK_TAG = "check_tag";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_OPENED = "opened";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_CHECK_TAG = "check_tag";
    public static final String EXTRA_CHECK_STATE = "check_state";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";

    /** Error code of a request naming a tag that is empty, longer than 40 bytes or has other characters. */
    public static final int ERROR_INVALID_TAG = 6005;

    private static final String PREFS = "cn.jpush.standin";
    private static final String CHANNEL = "jpush_local";
    /** Letters, digits, _ and CJK ideographs, plus @!#$&*+=.| */
    private static final String TAG_CHARS = "[\\p{L}\\p{Nd}_@!#$&*+=.|]+";

    private static String registrationId;
    private static Handler handler;
    /** Local notifications waiting for their time, by id. */
    private static final Map<Integer, Runnable> pending = new HashMap<>();
    /** Local notifications posted and not removed. */
    private static final Set<Integer> shown = new LinkedHashSet<>();

    private JPushInterface() {
    }

    /** Extra logging of the push client; this stand-in logs nothing, so it is a no-op. */
    public static void setDebugMode(boolean debug) {
    }

    /** Whether the client may report the device's location; this stand-in never does, so it is a no-op. */
    public static void setLbsEnable(Context context, boolean enable) {
    }

    /** Starts the client: the device is registered once, its registration id kept in the app's preferences. */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The push client gets its registration id from the push server. This stub makes one
            // locally: the first 19 hex characters of a random UUID, created once and then reused
            // from preferences.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        registrationId = id;
    }

    /** The registration id, "" before init. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    /** The launcher's badge count; the stock launcher shows no count, so it is a no-op. */
    public static void setBadgeNumber(Context context, int number) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        answer(context, result(KIND_ALIAS, sequence, 0).putExtra(EXTRA_ALIAS, alias));
    }

    /** Replaces the device's tags with these. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, tags, new LinkedHashSet<>(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        changeTags(context, sequence, tags, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        changeTags(context, sequence, tags, all);
    }

    public static void cleanTags(Context context, int sequence) {
        changeTags(context, sequence, new LinkedHashSet<>(), new LinkedHashSet<>());
    }

    public static void getAllTags(Context context, int sequence) {
        answer(context, result(KIND_TAG, sequence, 0).putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags(context))));
    }

    /** Answers whether the device has the tag (onCheckTagOperatorResult). */
    public static void checkTagBindState(Context context, int sequence, String tag) {
        Intent intent = result(KIND_CHECK_TAG, sequence, valid(tag) ? 0 : ERROR_INVALID_TAG)
                .putExtra(EXTRA_CHECK_TAG, tag)
                .putExtra(EXTRA_CHECK_STATE, valid(tag) && tags(context).contains(tag));
        answer(context, intent);
    }

    /** Posts the notification at its broadcast time (at once when that has passed); the same id replaces it. */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Context app = context.getApplicationContext();
        int id = (int) notification.getNotificationId();
        removeLocalNotification(app, id);
        Runnable post = () -> {
            synchronized (pending) {
                pending.remove(id);
                shown.add(id);
            }
            show(app, id, notification);
        };
        synchronized (pending) {
            pending.put(id, post);
        }
        handler().postDelayed(post, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Drops the local notification with this id, waiting or posted. */
    public static void removeLocalNotification(Context context, long notificationId) {
        int id = (int) notificationId;
        synchronized (pending) {
            Runnable post = pending.remove(id);
            if (post != null) handler().removeCallbacks(post);
            shown.remove(id);
        }
        manager(context).cancel(id);
    }

    /** Drops every local notification, waiting or posted. */
    public static void clearLocalNotifications(Context context) {
        Set<Integer> ids = new LinkedHashSet<>();
        synchronized (pending) {
            ids.addAll(pending.keySet());
            ids.addAll(shown);
        }
        for (int id : ids) removeLocalNotification(context, id);
    }

    private static void show(Context app, int id, JPushLocalNotification notification) {
        NotificationManager manager = manager(app);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                NotificationManager.IMPORTANCE_DEFAULT));
        Intent opened = notificationEvent(app, KIND_OPENED, id, notification);
        PendingIntent contentIntent = PendingIntent.getBroadcast(app, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon
                : android.R.drawable.sym_def_app_icon;
        Notification posted = new Notification.Builder(app, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, posted);
        answer(app, notificationEvent(app, KIND_ARRIVED, id, notification));
    }

    private static Intent notificationEvent(Context app, String kind, int id, JPushLocalNotification notification) {
        return new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(EXTRA_KIND, kind)
                .putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_TITLE, notification.getTitle())
                .putExtra(EXTRA_CONTENT, notification.getContent())
                .putExtra(EXTRA_EXTRAS, notification.getExtras());
    }

    /** Stores the device's new tags when every requested tag is valid; answers with the requested tags. */
    private static void changeTags(Context context, int sequence, Set<String> requested, Set<String> all) {
        int code = 0;
        for (String tag : requested) {
            if (!valid(tag)) code = ERROR_INVALID_TAG;
        }
        if (code == 0) prefs(context).edit().putString("tags", new JSONArray(all).toString()).apply();
        answer(context, result(KIND_TAG, sequence, code).putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(requested)));
    }

    private static boolean valid(String tag) {
        return tag != null && tag.matches(TAG_CHARS) && tag.getBytes(StandardCharsets.UTF_8).length <= 40;
    }

    private static Set<String> tags(Context context) {
        Set<String> tags = new LinkedHashSet<>();
        try {
            JSONArray stored = new JSONArray(prefs(context).getString("tags", "[]"));
            for (int i = 0; i < stored.length(); i++) tags.add(stored.getString(i));
        } catch (JSONException e) {
            // unreadable: no tags
        }
        return tags;
    }

    private static Intent result(String kind, int sequence, int errorCode) {
        // Every request here answers error code 0 unless a tag is invalid. The push client also
        // reports server-side failures, such as timeouts, which cannot happen in this stub.
        return new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, kind).putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ERROR_CODE, errorCode);
    }

    /**
     * Hands the answer to each receiver the manifest declares for it (a new instance, as for a broadcast), later on
     * the main thread.
     */
    private static void answer(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            handler().post(() -> {
                try {
                    ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                            .onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    Log.e("JPush", "cannot create receiver " + info.activityInfo.name, e);
                }
            });
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
