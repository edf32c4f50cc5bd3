/*
 * Fetches the remote webview preload config and applies it to WebViewConst.Config, then creates
 * and loads a webview named "preload_webview_name". A response that carries vals is applied and
 * saved to preferences; an empty response or a failed request falls back to the values saved
 * earlier. onFailure and onComplete both call MiHoYoWebview.init and load with the preload URL, so
 * the webview is loaded with whatever config applies at that point.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.sdk.webview.entity.ConfigApiEntity;
import com.landaRen.sdk.webview.entity.event.ConfigEntity;
import com.landaRen.support.http.Callback;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.utils.PreferenceTools;

public class PreloadManager {
    static void load(Activity mainActivity) {
        // The query carries the configured biz key and a fixed client value; the base URL comes
        // from WebViewConst.Config.
        String webViewConfigUrl = WebViewConst.Config.baseUrl + "/combo/box/api/config/sw/precache?biz="
                + WebViewConst.Config.bizKey + "&client=2";
        OkhttpHelper.get(webViewConfigUrl, null, new Callback<ConfigApiEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ConfigApiEntity result) {
                if (result != null && result.getVals() != null) {
                    ConfigEntity config = result.getVals();
                    setConfig(config.isEnable(), config.getUrl(), mainActivity);
                } else {
                    loadConfig(mainActivity);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadConfig(mainActivity);
                MiHoYoWebview.init(mainActivity, "preload_webview_name");
                MiHoYoWebview.load("preload_webview_name", WebViewConst.Config.getPreloadUrl(mainActivity));
            }

            @Override
            public void onComplete() {
                MiHoYoWebview.init(mainActivity, "preload_webview_name");
                MiHoYoWebview.load("preload_webview_name", WebViewConst.Config.getPreloadUrl(mainActivity));
            }
        });
    }

    /**
     * The enabled flag is always applied and saved. The URL replaces preloadUrl only when it is
     * non-empty, but it is saved even when empty or null; on a later load loadConfig ignores an
     * empty saved URL, so the current preloadUrl is kept.
     */
    private static void setConfig(boolean enable, String url, Activity mainActivity) {
        WebViewConst.Config.preloadEnabled = enable;
        PreferenceTools.saveBoolean(mainActivity, "webview_config_enabled", enable);
        if (!TextUtils.isEmpty(url)) {
            WebViewConst.Config.preloadUrl = url;
        }
        PreferenceTools.saveString(mainActivity, "webview_config_url", url);
    }

    private static void loadConfig(Activity mainActivity) {
        // Each value is applied only if its key was saved before. Otherwise the WebViewConst.Config
        // values stay as they are.
        if (PreferenceTools.contaisKey(mainActivity, "webview_config_enabled")) {
            WebViewConst.Config.preloadEnabled = PreferenceTools.getBoolean(mainActivity, "webview_config_enabled");
        }

        // The URL is applied only when a non-empty value was saved; an empty saved value leaves
        // the current preloadUrl in place.
        if (PreferenceTools.contaisKey(mainActivity, "webview_config_url")) {
            String url = PreferenceTools.getString(mainActivity, "webview_config_url");
            if (!TextUtils.isEmpty(url)) {
                WebViewConst.Config.preloadUrl = url;
            }
        }
    }

}
