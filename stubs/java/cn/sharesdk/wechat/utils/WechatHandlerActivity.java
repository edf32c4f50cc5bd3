// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (ShareSDK is served only as an AAR): the
// base of the screen WeChat opens (<package>.wxapi.WXEntryActivity). It reads WeChat's request from the intent
// extras: "_wxapi_command_type" 3 (WeChat launches the app: onGetMessageFromWXReq) or 4 (WeChat shows the app's
// message: onShowMessageFromWXReq), with the message in "_wxobject_message_ext" (the mini-program's extra message)
// and "_wxappextendobject_extInfo" (app data, as a WXAppExtendObject); it hands the message on and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    private static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    private static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        WXMediaMessage message = new WXMediaMessage();
        message.wxminiprogram_ext_msg = intent.getStringExtra("_wxobject_message_ext");
        String extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
        if (extInfo != null) {
            WXAppExtendObject app = new WXAppExtendObject();
            app.extInfo = extInfo;
            message.mediaObject = app;
        }
        int command = intent.getIntExtra("_wxapi_command_type", 0);
        if (command == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(message);
        } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(message);
        }
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
