/*
 * Holds the constants and the mutable static settings for web views. Config keeps an environment
 * code, a business key, a static host and a preload URL, and builds the full preload address from
 * them. Both hosts start from the settings for code 0 when the class loads, and setEnv later
 * replaces them together. The enums and nested interfaces only map names to the strings used in
 * events, event data and URL queries.
 */
package com.landaRen.sdk.webview;

import android.content.Context;

import com.torvinor.support.base.utils.DeviceUtils;
import com.torvinor.support.config.ConfigCenter;
import com.torvinor.support.config.EnvConfig;

public interface WebViewConst {

    /**
     * Every field is static, so setEnv, setGameBiz and any change to preloadEnabled affect every
     * later call to getPreloadUrl.
     */
    class Config {
        static String env = "0";
        static String bizKey = "";
        // Both hosts come from the settings asset (ConfigCenter, domains web_static and web_preload).
        static String baseUrl = ConfigCenter.INSTANCE.loadConfig(0, null).getWebStaticDomain();
        static String preloadUrl = ConfigCenter.INSTANCE.loadConfig(0, null).getWebPreloadUrl();
        static boolean preloadEnabled = true;

        /**
         * Takes both hosts from the settings of env. A code with no settings (or a null env)
         * leaves env and both URLs unchanged.
         */
        static void setEnv(String env) {
            EnvConfig config;
            try {
                // A non-numeric string makes parseInt throw NumberFormatException, which is an
                // IllegalArgumentException, so it also returns early here.
                config = ConfigCenter.INSTANCE.loadConfig(Integer.parseInt(env), null);
            } catch (IllegalArgumentException e) {
                return;
            }
            // env is assigned only after both URLs, so it changes only once a config has loaded.
            baseUrl = config.getWebStaticDomain();
            preloadUrl = config.getWebPreloadUrl();
            Config.env = env;
        }

        static void setGameBiz(String gameBiz) {
            Config.bizKey = gameBiz;
        }

        /**
         * For example, bizKey "abc" with preloadEnabled true gives preloadUrl followed by
         * "?gameBiz=abc&network=<type>&platform=android&unregister=false", where the network type
         * comes from DeviceUtils for the given context.
         */
        static String getPreloadUrl(Context context) {
            return String.format(
                preloadUrl + "?gameBiz=%s&network=%s&platform=android&unregister=%s",
                bizKey,
                DeviceUtils.INSTANCE.getNetworkType(context),
                String.valueOf(!preloadEnabled)
            );
        }
    }

    enum WindowMode {
        /**
         * Each constant carries a lowercase string that get returns, such as "toolbar" for
         * TOOLBAR.
         */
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
     * The key under which the chrome client's binder is stored in the file chooser's intent extras
     * and saved state.
     */
    String CHROME_CLIENT = "chromeClient";
    String UNI_WEB_URL = "uniwebview://";
}
