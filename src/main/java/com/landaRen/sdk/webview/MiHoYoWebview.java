package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.landaren.combo.bridge.TransferBridgeFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * The engine's web-view API: each web view is a WebDialog known by a name, which is also the game
 * object its messages go to. init, load and show are queued on the main thread, in call order, so a
 * web view made by init is there for get once the queue has run.
 */
public class MiHoYoWebview {

    public interface Listener {
        void onPageFinish();

        void onClose();
    }

    /**
     * Told when a page finishes and when a page asks to close (uniwebview://close). The one set at
     * first closes the web view shown last.
     */
    public static Listener listener = new Listener() {
        @Override
        public void onPageFinish() {
        }

        @Override
        public void onClose() {
            WebDialog dialog = lastShown == null ? null : get(lastShown);
            if (dialog != null) {
                dialog.close();
            }
        }
    };

    private static String lastShown;

    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final Map<String, WebDialog> dialogs = new ConcurrentHashMap<>();

    /** Creates the web view called name on activity; one already under that name is replaced. */
    public static void init(final Activity activity, final String name) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialogs.put(name, new WebDialog(activity, name));
            }
        });
    }

    public static void load(final String name, final String url) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = get(name);
                if (dialog != null) {
                    dialog.load(url);
                }
            }
        });
    }

    public static void show(final String name) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = get(name);
                if (dialog != null) {
                    lastShown = name;
                    dialog.isShow = true;
                    dialog.show();
                }
            }
        });
    }

    public static WebDialog get(String name) {
        return dialogs.get(name);
    }

    public static boolean contains(String name) {
        return dialogs.containsKey(name);
    }

    public static void remove(String name) {
        dialogs.remove(name);
    }

    public static String getUserAgent(String name) {
        WebDialog dialog = get(name);
        return dialog == null ? null : dialog.webView.getSettings().getUserAgentString();
    }

    public static void setUserAgent(String name, String userAgent) {
        WebDialog dialog = get(name);
        if (dialog != null) {
            dialog.webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /** Sends message to the engine's game object name. */
    public static void sendUnityMessage(String name, String method, String message) {
        TransferBridgeFactory.loadITransferBridge().sendMessage(name, method, message);
    }
}
