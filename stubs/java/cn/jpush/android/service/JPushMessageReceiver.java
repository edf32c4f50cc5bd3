// Stand-in for the push client SDK's cn.jpush.android.service.JPushMessageReceiver (the SDK is not served as an
// Android jar): the app declares a subclass in its manifest for action cn.jpush.android.intent.RECEIVE_MESSAGE;
// the push client (JPushInterface) hands it its results and notification events as intents (an opened
// notification's content intent is broadcast), and onReceive passes each to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_KIND));
        switch (kind) {
            case JPushInterface.KIND_OPENED:
            case JPushInterface.KIND_ARRIVED:
                NotificationMessage notification = new NotificationMessage();
                notification.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
                notification.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
                notification.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_CONTENT);
                notification.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRAS);
                if (kind.equals(JPushInterface.KIND_OPENED)) {
                    onNotifyMessageOpened(context, notification);
                } else {
                    onNotifyMessageArrived(context, notification);
                }
                break;
            case JPushInterface.KIND_ALIAS:
            case JPushInterface.KIND_TAG:
            case JPushInterface.KIND_CHECK_TAG:
                ArrayList<String> tags = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
                JPushMessage message = new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                        intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0),
                        intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                        tags == null ? null : new LinkedHashSet<>(tags),
                        intent.getStringExtra(JPushInterface.EXTRA_CHECK_TAG),
                        intent.getBooleanExtra(JPushInterface.EXTRA_CHECK_STATE, false));
                if (kind.equals(JPushInterface.KIND_ALIAS)) {
                    onAliasOperatorResult(context, message);
                } else if (kind.equals(JPushInterface.KIND_TAG)) {
                    onTagOperatorResult(context, message);
                } else {
                    onCheckTagOperatorResult(context, message);
                }
                break;
            // Other kinds are dropped, so this stub never calls onRegister, onConnected,
            // onCommandResult, onNotifyMessageDismiss or onMobileNumberOperatorResult. The SDK
            // calls them for registration, connection changes, commands, dismissed notifications
            // and mobile-number results.
            default:
                break;
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
