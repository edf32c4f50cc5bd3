// Stand-in for the push client SDK's cn.jpush.android.data.JPushLocalNotification (the SDK is not served as an
// Android jar): a local notification to post at broadcastTime (ms since the epoch); extras is a JSON text handed
// back with the notification when it is opened.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long builderId;
    private long notificationId;
    private long broadcastTime;
    private String content;
    private String title;
    private String extras;

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
