/*
 * Bridges a Unity game and the combo SDK on Android. Unity calls invoke or invokeReturn with a
 * function name, and results come back through mCallback, which chooses a Unity method on one
 * fixed game object by the function name. Static fields shared by all calls hold an init result
 * that arrives early, the pending invoke indexes and the last login notice. The lifecycle methods
 * pass Activity events through to TorviNor.
 */
package com.landaren.torvinor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torvinor.framework.ComboCallback;
import com.torvinor.framework.TorviNor;
import com.torvinor.framework.base.SDKConfig;
import com.landaRen.support.utils.AppStatusManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaren.combo.SDKInternalTracer;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.framework.ComboInternal;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComboForUnity implements ITransferBridge {

    /**
     * Maps an invoke index to the function name whose result it waits for; mCallback removes an
     * entry once it has forwarded that result.
     */
    private static HashMap<Integer, String> pendingInvokes = new HashMap<>();
    /**
     * Bound to the main looper, so invoke runs ComboInternal calls on the main thread whichever
     * thread Unity calls from.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * isInit is set once Unity has invoked login_init; until then an init result from the SDK
     * waits in initCache instead of going to Unity.
     */
    private static boolean isInit;
    private static String initCache;
    /**
     * Holds the latest login_notify_login result, which is stored here rather than sent to Unity.
     */
    private static String loginCache;

    @Override
    public void init(Activity activity) {
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL);
        // mCallback is passed to SDKConfig here, before TorviNor.init runs.
        SDKConfig.Companion.getInstance().init(activity, mCallback);
        TorviNor.init();
    }

    @Override
    public void sendMessage(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    @Override
    public Activity currentActivity() {
        return UnityPlayer.currentActivity;
    }

    private static void sendInvokeCallback(String json) {
        Log.d("ComboForUnity", "send OnGetInvokeResponse callback to Unity");
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnGetInvokeResponse", json);
    }

    private static void sendWebCallback(String values) {
        Log.d("ComboForUnity", "send OnOtherNotifyCallback callback to Unity");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("module", "web");
            // values is added as a plain string, so Unity gets it escaped inside this JSON, not as
            // a nested object; if putOpt fails, the partial object is still sent.
            jsonObject.putOpt("values", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnOtherNotifyCallback", jsonObject.toString());
    }

    private static void sendDownloadCallback(String funcName, String result) {
        try {
            // A result that is not valid JSON throws here and is only printed, so Unity gets
            // nothing.
            JSONObject jo = new JSONObject(result);
            // A zero ret can print as "0" or "0.0", depending on whether it parsed as an integer
            // or a double. Results with any other ret, or with none, or whose name lacks "notify_",
            // are dropped and Unity gets nothing.
            if (funcName.contains("notify_") && jo.opt("ret") != null && ("0.0".equals(jo.opt("ret").toString()) || "0".equals(jo.opt("ret").toString()))) {
                String data = getDataObj(funcName, jo);
                Log.d("ComboForUnity", "send OnDownloadNotificationCallback callback to Unity :" + data);
                UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnDownloadNotificationCallback", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * event is the text after "notify_"; for example "download_notify_progress" splits into
     * "download_" and "progress", giving event "progress". param keeps jo's data value as it is,
     * so an object stays nested, or is "" when data is absent.
     */
    private static String getDataObj(String funcName, JSONObject jo) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.putOpt("event", funcName.split("notify_")[1]);
            dataObj.putOpt("param", jo.opt("data") == null ? "" : jo.opt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataObj.toString();
    }

    private static ComboCallback mCallback = new ComboCallback() {
        @Override
        public void onResult(String funcName, String result) {
            Log.d("ComboForUnity", "mCallback-->onResult: funcName :" + funcName + "  result:" + result);
            if ("login_init".equals(funcName)) {
                if (isInit) {
                    Log.d("ComboForUnity", "send init callback to Unity");
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnInitResponse", result);
                } else {
                    // Only the latest early result is kept; a second one before Unity's login_init
                    // overwrites the first.
                    initCache = result;
                }
            } else if (!TextUtils.isEmpty(funcName) && pendingInvokes.containsValue(funcName)) {
                // Answer only the first pending invoke registered for this function
                Iterator<Map.Entry<Integer, String>> it = pendingInvokes.entrySet().iterator();
                // Goes by HashMap iteration order, not by insertion order, so with several entries
                // for one name which index is answered first is not fixed.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry<Integer, String> entry = it.next();
                    if (funcName.equals(entry.getValue())) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("index", entry.getKey());
                            jsonObject.putOpt("data", result);
                        } catch (JSONException e) {
                            Log.e("ComboForUnity", "find funcName:" + funcName + ",but the put index json error", e);
                        }
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and the loop stops straight after.
                        it.remove();
                        sendInvokeCallback(jsonObject.toString());
                        break;
                    }
                }
            } else if (!TextUtils.isEmpty(funcName) && "login_notify_login".equals(funcName)) {
                Log.d("ComboForUnity", "login cache!");
                loginCache = result;
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("web")) {
                sendWebCallback(result);
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("download")) {
                sendDownloadCallback(funcName, result);
            } else {
                // A result that is not JSON leaves jo null, and the notice is dropped.
                JSONObject jo = null;
                try {
                    jo = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jo != null && !TextUtils.isEmpty(funcName) && funcName.contains("notify_") && jo.opt("ret") != null && ("0.0".equals(jo.opt("ret").toString()) || "0".equals(jo.opt("ret").toString()))) {
                    Map<String, String> map = new HashMap<>();
                    map.put("event", funcName.split("notify_")[1]);
                    // Unlike getDataObj, data is turned into its toString text here, or "" when
                    // absent.
                    map.put("param", jo.opt("data") == null ? "" : jo.opt("data").toString());
                    Log.d("ComboForUnity", "send OnNotificationCallback callback to Unity");
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnNotificationCallback", GsonUtils.toString(map));
                }
            }
        }
    };

    public static String invokeReturn(String funcName, String params) {
        // Synchronous: runs on the caller's thread, unlike invoke, and reports the name, params
        // and return to SDKInternalTracer before returning.
        String jsonReturn = ComboInternal.INSTANCE.invokeReturn(funcName, params);
        SDKInternalTracer.INSTANCE.reportInvokeReturn(funcName, params, jsonReturn);
        return jsonReturn;
    }

    /**
     * Always posts to the main thread. ComboInternal answers later on OnGetInvokeResponse with the
     * index. login_init also sends an init result that mCallback has kept, and lets it forward later
     * ones.
     */
    public static void invoke(String funcName, String params, final int index) {
        if ("login_init".equals(funcName)) {
            // A cached result is sent at once and cleared so it goes out only once; isInit is set
            // before the post, so any later init result is forwarded directly.
            if (!TextUtils.isEmpty(initCache)) {
                UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnInitResponse", initCache);
                initCache = null;
            }
            isInit = true;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ComboInternal.INSTANCE.invoke(funcName, params, index);
            }
        });

    }

    /**
     * Every lifecycle method below passes its event and arguments to TorviNor unchanged.
     */
    public static void onStart() {
        TorviNor.onStart();
    }

    public static void onResume() {
        TorviNor.onResume();
    }

    public static void onRestart() {
        TorviNor.onRestart();
    }

    public static void onPause() {
        TorviNor.onPause();
    }

    public static void onStop() {
        TorviNor.onStop();
    }

    public static void onDestroy() {
        TorviNor.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        TorviNor.onNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onAttachedToWindow() {
        TorviNor.onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        TorviNor.onDetachedFromWindow();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TorviNor.onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        TorviNor.onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        TorviNor.onConfigurationChanged(newConfig);
    }


    public static void onBackPressed() {
        TorviNor.onBackPressed();
    }


}
