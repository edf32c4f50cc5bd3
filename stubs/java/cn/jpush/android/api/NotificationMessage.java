// Stand-in for the push client SDK's cn.jpush.android.api.NotificationMessage (the SDK is not served as an Android
// jar): a notification as handed to the app's JPushMessageReceiver.
package cn.jpush.android.api;

/**
 * The SDK's class has more fields, such as msgId.
 */
public class NotificationMessage {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extras, a JSON text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', notificationExtras='" + notificationExtras
                + "'}";
    }
}
