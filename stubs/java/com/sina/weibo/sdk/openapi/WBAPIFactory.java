// Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.WBAPIFactory (the Weibo SDK is served only as an AAR):
// creates the IWBAPI object. Registration answers on the main thread after registerApp returns (a missing app key
// fails it); a share before registration reaches the share screen, which refuses it. The stand-in's Weibo takes
// several pictures in one share (isWBAppSupportMultipleImage).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.ShareTransActivity;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        // The context is not used here, and each call returns a new object with no app key until
        // its own registerApp succeeds.
        return new WBAPI();
    }

    private static final class WBAPI implements IWBAPI {
        private static final int REQUEST_SHARE = 10001;
        private boolean logger;
        private String appKey;

        @Override
        public void setLoggerEnable(boolean enable) {
            logger = enable;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener, SdkConfig config) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (authInfo == null || TextUtils.isEmpty(authInfo.getAppKey())) {
                    listener.onInitFailure(new IllegalArgumentException("Weibo app key missing"));
                    return;
                }
                appKey = authInfo.getAppKey();
                if (logger) Log.d("WBAPI", "registered app " + appKey);
                listener.onInitSuccess();
            });
        }

        @Override
        public boolean isWBAppSupportMultipleImage() {
            // Always true here, whatever is installed on the device, whereas the Weibo SDK answers
            // from the Weibo client it finds installed.
            return true;
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent(activity, ShareTransActivity.class);
            intent.putExtra(ShareTransActivity.KEY_MESSAGE, message.writeToBundle(new Bundle()));
            intent.putExtra(ShareTransActivity.KEY_APP_KEY, appKey);
            intent.putExtra(ShareTransActivity.KEY_CLIENT_ONLY, clientOnly);
            activity.startActivityForResult(intent, REQUEST_SHARE);
        }

        /** No result (the share screen closed without one) counts as a cancel. */
        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            int code = data == null ? ShareTransActivity.CODE_CANCEL
                    : data.getIntExtra(ShareTransActivity.KEY_ERRCODE, ShareTransActivity.CODE_ERROR);
            if (code == ShareTransActivity.CODE_COMPLETE) {
                callback.onComplete();
            } else if (code == ShareTransActivity.CODE_CANCEL) {
                callback.onCancel();
            } else {
                String detail = data.getStringExtra(ShareTransActivity.KEY_ERRSTR);
                callback.onError(new UiError(code, "share failed", detail));
            }
        }
    }
}
