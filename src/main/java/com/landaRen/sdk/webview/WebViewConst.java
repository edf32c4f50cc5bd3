package com.landaRen.sdk.webview;

import android.content.Context;

import com.landaRen.sdk.utils.Tools;

/**
 * Constants for the WebView module; Config state is static and shared by every WebView.
 */
public interface WebViewConst {

    class Config {
        /**
         * Defaults to "0" to match the initial baseUrl and preloadUrl, so both URLs are usable
         * even if setEnv is never called.
         */
        static String env = "0";
        static String bizKey = "";
        static String baseUrl = "https://sdk-static.landaren.com";
        static String preloadUrl = "https://webstatic.landaren.com/sw.html";
        static boolean preloadEnabled = true;

        /**
         * Unknown codes leave env and both URLs unchanged. A null env throws NullPointerException,
         * since the switch is on a String.
         */
        static void setEnv(String env) {
            switch (env) {
                case "1":
                    baseUrl = "https://sandbox-sdk-static.landaren.com";
                    preloadUrl = "https://webstatic-test.landaren.com/sw.html";
                    Config.env = env;
                    break;
                case "0":
                    baseUrl = "https://sdk-static.landaren.com";
                    preloadUrl = "https://webstatic.landaren.com/sw.html";
                    Config.env = env;
                    break;
                case "2":
                    baseUrl = "https://sdk-os-static.landaren.com";
                    preloadUrl = "https://webstatic-sea.landaren.com/sw.html";
                    Config.env = env;
                    break;
                case "3":
                // Codes "3" and "7" share the same pair of hosts.
                case "7":
                    baseUrl = "https://devapi-os-takumi.landaren.com";
                    preloadUrl = "https://webstatic-sea-test.landaren.com/sw.html";
                    Config.env = env;
                    break;
                case "6":
                    baseUrl = "https://devapi-static.landaren.com/takumi";
                    preloadUrl = "https://webstatic-test.landaren.com/sw.html";
                    Config.env = env;
                    break;
            }
        }

        static void setGameBiz(String gameBiz) {
            Config.bizKey = gameBiz;
        }

        /**
         * With preloadEnabled true the query ends in unregister=false, and with false it ends in
         * unregister=true. preloadUrl becomes part of the format pattern, so any '%' in it would
         * be read as a format specifier.
         */
        static String getPreloadUrl(Context context) {
            return String.format(
                preloadUrl + "?gameBiz=%s&network=%s&platform=android&unregister=%s",
                bizKey,
                Tools.getNetworkType(context),
                String.valueOf(!preloadEnabled)
            );
        }
    }

    enum WindowMode {
        TOOLBAR("toolbar"),
        FULLSCREEN("fullscreen"),
        EMBED("embed");

        private String mode;

        WindowMode(String mode) {
            this.mode = mode;
        }

        public String get() {
            return mode;
        }
    }

    enum WinDirection {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");

        private String direction;

        WinDirection(String direction) {
            this.direction = direction;
        }

        public String get() {
            return direction;
        }
    }

    // Global event names
    interface EventName {
        String KEYBOARD_UP = "keyboardup";
        String KEYBOARD_DOWN = "keyboarddown";
        String DEVICE_ORIENTATION = "deviceorientation";
    }

    // Keys of the event data fields
    interface Key {
        // event
        String EVENT_DATA = "data";
        String EVENT_TYPE = "type";
        String EVENT_TIME = "time";
        // keyboard
        String KEYBOARD_HEIGHT = "height";
        // device orientation
        String ORIENTATION_ANGLES_X = "beta";
        String ORIENTATION_ANGLES_Y = "gamma";
        String ORIENTATION_ANGLES_Z = "alpha";
        // url query
        String URL = "url";
        String QUERY_WIN_MODE = "win_mode";
        String QUERY_WIN_DIRECTION = "win_direction";
        String QUERY_MODE = "mode";
        // name
        String NAME = "name";
        // config
        String PRELOAD_WEBVIEW_NAME = "preload_webview_name";
        String WEBVIEW_CONFIG_ENABLED = "webview_config_enabled";
        String WEBVIEW_CONFIG_URL = "webview_config_url";
    }

    /**
     * Key of the binder extra that carries the chrome client. onSaveInstanceState writes the same
     * literal.
     */
    String CHORME_CLIENT = "chromeClient";
    String UNI_WEB_URL = "uniwebview://";
}
