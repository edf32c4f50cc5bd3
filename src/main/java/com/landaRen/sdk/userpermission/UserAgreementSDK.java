package com.landaRen.sdk.userpermission;

import android.content.Context;
import android.text.TextUtils;

import com.landaRen.sdk.userpermission.internal.InitCallback;
import com.landaRen.sdk.userpermission.internal.LoadCallback;
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler;
import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.base.H;

import java.util.Map;

public class UserAgreementSDK {
    /**
     * 封装一些sdk初始化需要传入的数据和回调方法
     *
     * @param ctx
     * @param appId
     * @param channelId
     * @param deviceId
     * @param env
     * @param version_name
     * @param appSecret
     */
    public static void init(Context ctx, String appId, String channelId, String deviceId,
                            String env, String version_name, String appSecret,
                            String gameid, String region, InitCallback initCallback) {

        H.INSTANCE.setEnv(env);
        // The handler takes (context, game, biz, appid, language, channelId, type, channelVersion):
        // the game id names the game and its image set, the region its biz; the language is the
        // texts file found first (the system's, else the default).
        UserAgreementHandler.Companion.getInstance().init(ctx, gameid, region, appId, null, channelId, gameid, version_name, initCallback);
    }


    /**
     * An empty user id is accepted only for anonymous loads. Otherwise the callback gets onRefuse
     * at once, on the caller's thread, and the handler is never reached.
     */
    public static void load(boolean isAnonymous, String userId, LoadCallback loadCallback) {

        if (TextUtils.isEmpty(userId) && !isAnonymous) {
            //用户id为空且不是匿名登录时，不拉取协议
            loadCallback.onRefuse();
            LogUtils.e("load failed,userId is null");
            return;
        }
        //执行加载逻辑
        UserAgreementHandler.Companion.getInstance().load(isAnonymous, userId, loadCallback);
    }

    /**
     * 选填:设置国际化支持文件
     */
    public static void setLang(String lang) {
        // No override map is passed in this overload.
        setLang(lang, null);
    }


    /**
     * 选填:设置国际化支持文件
     */
    public static void setLang(String lang, Map<String, String> map) {
        UserAgreementHandler.Companion.getInstance().setLanguage(lang);
        // The language code picks the file. For example, "en" loads "sdk/s/en.json".
        UserAgreementHandler.Companion.getInstance().onParseS(String.format("sdk/s/%s.json", lang), map);
    }

    /**
     * 骨折短信设置
     *
     * @param isOpen true打开骨折短信，false关闭骨折短信
     */
    public static void setIsOpen(boolean isOpen) {
        UserAgreementHandler.Companion.getInstance().setConfig(isOpen);
    }

    /**
     * 弹窗关闭方法
     */
    public static void hide() {
        UserAgreementHandler.Companion.getInstance().hide();
    }


    public static String getVersion() {
        // This is a fixed version string, not read from a build setting.
        return "2.0.0";
    }


}
