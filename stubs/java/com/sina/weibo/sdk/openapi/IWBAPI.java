// Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.IWBAPI (the Weibo SDK is served only as an AAR): the API a
// share goes through. registerApp registers the app key (asynchronously); shareMessage opens the SDK's share screen
// (ShareTransActivity) for a result; the activity passes that result to doResultIntent, which answers the callback.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    void setLoggerEnable(boolean enable);

    void registerApp(Context context, AuthInfo authInfo, SdkListener listener, SdkConfig config);

    boolean isWBAppSupportMultipleImage();

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    void doResultIntent(Intent data, WbShareCallback callback);
}
