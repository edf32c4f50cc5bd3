/*
 * Handles callbacks from the WeChat handler activity. A message request launches this app's launch
 * activity, logging any mini-program extra message first. A show request displays the extInfo of
 * an app-extend media object in a toast.
 */
package com.landaRen.wd.mi.wxapi;

import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity{

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if(msg != null && msg.wxminiprogram_ext_msg != null){
			Log.e("WWW"," WXEntryActivity onGetMessageFromWXReq ===> "+msg.wxminiprogram_ext_msg);
		}
		//从微信启动App
		if (msg != null) {
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		}
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject appInfo = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, appInfo.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
