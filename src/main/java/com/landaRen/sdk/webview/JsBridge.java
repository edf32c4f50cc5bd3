/*
 * Links a WebView's JavaScript with native code. The page can call the @JavascriptInterface
 * methods directly to read the notification permission or open the notification settings. Native
 * code pushes events into the page through callMiHoYoGameJS, which calls miHoYoGameJSSDK.publish.
 * jsCallNative handles URL-style messages: it forwards each one to Unity and then acts on its host
 * (close, or turning orientation sensing on and off). sensorService records each sensor opened
 * that way, so onWebDialogStop can close them all when the dialog stops.
 */
package com.landaRen.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.entity.event.MiHoYoGameJSEvent;
import com.landaRen.sdk.webview.entity.event.OrientationEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * JS 和 Native之间的监听事件
 */
public class JsBridge {

    private Context context;
    private WebView webView;
    /**
     * Holds one entry per enable_orientation message; ArrayList.remove in the disable branch
     * removes a single occurrence, so enabling twice and disabling once leaves one entry.
     */
    private List<SensorManager.SensorType> sensorService;

    /**
     * Accepts a JavaScript identifier or a dotted path such as app.onPush, and rejects anything
     * with parentheses, spaces, quotes or operators, because funcName is pasted directly into
     * script text.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.sensorService = new ArrayList<>();
    }

    @JavascriptInterface
    public void checkPushPermissions(final String funcName) {
        // A null or non-matching name returns before anything is evaluated.
        if (funcName == null || !JS_FUNCTION_NAME.matcher(funcName).matches()) {
            LogUtils.w("checkPushPermissions with invalid function name");
            return;
        }
        // @JavascriptInterface methods are called on a WebView background thread, while WebView
        // methods must run on the UI thread, so the work is posted to the main handler.
        MiHoYoWebview.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("checkPushPermissions:" + funcName);
                // Gives the string "true" or "false", which becomes a bare boolean argument; for
                // example the script text is app.onPush(true).
                String isPushEnabled = String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled());
                webView.evaluateJavascript(funcName + "(" + isPushEnabled + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // 无回调
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openPushSetting(final String funcName) {
        //跳到通知栏设置界面
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        int uid = context.getApplicationInfo().uid;
        // Both branches use the same action; Android O and later pass the package with
        // Settings.EXTRA_APP_PACKAGE, older versions with the literal "app_package" key, and both
        // also add "app_uid".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            intent.putExtra("app_uid", uid);
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", uid);
        }
        context.startActivity(intent);
    }

    /**
     * Native call Js
     */
    void callMiHoYoGameJS(MiHoYoGameJSEvent event) {
        callMiHoYoGameJS(event, null);
    }


    /**
     * 调用H5 JS  JS处理完毕会返回result through callback
     * 返回结果一般是JSON字符串
     */
    void callMiHoYoGameJS(MiHoYoGameJSEvent event, final JSCallback callback) {
        if (event == null) {
            LogUtils.w("callMiHoYoGameJS but event is null!");
            return;
        }
        // The event's JSON is inserted as an object literal argument, for example
        // miHoYoGameJSSDK.publish({...}).
        String gameJS = "javascript:miHoYoGameJSSDK.publish(" + event.toJSONString() + ")";

        // evaluateJavascript returns the script result as a JSON-encoded string, and that string
        // is passed unchanged to the optional callback.
        webView.evaluateJavascript(gameJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onResult(value);
                }
            }
        });
    }

    /**
     * Js call Native
     */
    void jsCallNative(String object, String data) {
        // Every message goes to Unity first, whatever its host, before any native handling.
        MiHoYoWebview.sendUnityMessage(object, "OnGetUniWebViewMessage", data);
        Uri uri = Uri.parse(data);
        String host = uri.getHost();
        if (TextUtils.equals("close", host)) {
            if (MiHoYoWebview.listener != null) {
                MiHoYoWebview.listener.onClose();
            }
        } else if (TextUtils.equals("enable_orientation", host)) {
            //屏幕方向变化监听
            sensorService.add(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            // 监听对应传感器的改变
            SensorManager.getInstance().open(webView.getContext(), SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            // 设置回调监听器
            SensorManager.getInstance().setSensorEventListener(SensorManager.SensorType.TYPE_OLD_ORIENTATION, new SensorManager
                    .SensorEventHandlerListener() {
                @Override
                public void handle(String toOrientation) {
                    // Each orientation change is pushed to the page as an OrientationEvent without
                    // a result callback.
                    callMiHoYoGameJS(new OrientationEvent(toOrientation));
                }
            });
        } else if (TextUtils.equals("disable_orientation", host)) {
            sensorService.remove(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            // 释放当前对应的传感器监听
            SensorManager.getInstance().close(webView.getContext(), SensorManager.SensorType.TYPE_OLD_ORIENTATION);
        }
    }

    /**
     * Closes every sensor that enable_orientation opened and not yet disabled, and empties the
     * list as it goes, so a second call returns at the empty check.
     */
    void onWebDialogStop() {
        //dialog销毁的时候，取消界面旋转的传感器
        if (sensorService == null || sensorService.isEmpty()) {
            return;
        }

        Iterator<SensorManager.SensorType> iterator = sensorService.iterator();
        while (iterator.hasNext()) {
            SensorManager.SensorType type = iterator.next();
            // Removing through the iterator lets the list shrink while it is being walked without
            // a ConcurrentModificationException.
            iterator.remove();
            // 释放当前对应的传感器监听
            SensorManager.getInstance().close(webView.getContext(), type);
        }
    }

    /**
     * 调用H5 需要处理结果 处理完毕通过callback回调
     */
    public interface JSCallback {
        void onResult(String result);
    }


}
