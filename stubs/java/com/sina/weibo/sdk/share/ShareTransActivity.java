// Stand-in for the Weibo SDK's share screen com.sina.weibo.sdk.share.ShareTransActivity (declared in the SDK's own
// manifest; the Weibo SDK is served only as an AAR) together with the Weibo client, or its web share page, that it
// hands the message to. IWBAPI.shareMessage starts it for a result; it checks the message and closes at once with
// the answer IWBAPI.doResultIntent reads: complete, or an error naming what it cannot take (no registered app key,
// an empty message or text, a picture that does not decode, a web page without a link or with a thumbnail missing
// or over 32 KB, a client-only share without the Weibo client installed). It prints one line
// "WEIBO <answer> <what it got>". It never cancels by itself: only a test's call to cancelNextShare() makes the next
// share cancel, as a user backing out of Weibo would.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.torvinor.stub.Pictures;

public class ShareTransActivity extends Activity {
    public static final String KEY_MESSAGE = "_weibo_message";
    public static final String KEY_APP_KEY = "_weibo_appKey";
    public static final String KEY_CLIENT_ONLY = "_weibo_client_only";
    public static final String KEY_ERRCODE = "_weibo_resp_errcode";
    public static final String KEY_ERRSTR = "_weibo_resp_errstr";
    public static final int CODE_COMPLETE = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_ERROR = 2;
    private static final int MAX_THUMB = 32 * 1024;

    private static volatile boolean cancelNext;

    /** Test only: the next share ends cancelled, as if the user backed out of Weibo. */
    public static void cancelNextShare() {
        cancelNext = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiboMultiMessage message = new WeiboMultiMessage();
        Bundle bundle = getIntent().getBundleExtra(KEY_MESSAGE);
        if (bundle != null) message.readFromBundle(bundle);
        String error = bundle == null ? "no message" : check(message);
        Intent result = new Intent();
        String answer;
        if (cancelNext) {
            cancelNext = false;
            result.putExtra(KEY_ERRCODE, CODE_CANCEL);
            answer = "cancel";
        } else if (error == null) {
            result.putExtra(KEY_ERRCODE, CODE_COMPLETE);
            answer = "complete";
        } else {
            result.putExtra(KEY_ERRCODE, CODE_ERROR).putExtra(KEY_ERRSTR, error);
            answer = "error(" + error + ")";
        }
        System.out.println("WEIBO " + answer + " " + describe(message));
        setResult(RESULT_OK, result);
        finish();
    }

    /** What the message lacks, or null when Weibo takes it. */
    private String check(WeiboMultiMessage m) {
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_APP_KEY))) return "app not registered";
        if (getIntent().getBooleanExtra(KEY_CLIENT_ONLY, false) && !clientInstalled()) return "Weibo not installed";
        if (m.textObject == null && m.imageObject == null && m.mediaObject == null && m.multiImageObject == null) {
            return "empty message";
        }
        if (m.textObject != null && TextUtils.isEmpty(m.textObject.text)) return "empty text";
        if (m.imageObject != null && !Pictures.decodes(m.imageObject.imageData)) return "picture unreadable";
        if (m.mediaObject instanceof WebpageObject) {
            if (TextUtils.isEmpty(m.mediaObject.actionUrl) || TextUtils.isEmpty(m.mediaObject.identify)) {
                return "web page without link";
            }
            if (m.mediaObject.thumbData == null || m.mediaObject.thumbData.length > MAX_THUMB) {
                return "thumbnail missing or over 32 KB";
            }
        }
        if (m.multiImageObject != null) {
            if (m.multiImageObject.imageList == null || m.multiImageObject.imageList.isEmpty()) return "no pictures";
            for (Uri uri : m.multiImageObject.imageList) {
                if (!Pictures.decodes(getContentResolver(), uri)) return "picture unreadable: " + uri;
            }
        }
        return null;
    }

    private boolean clientInstalled() {
        try {
            getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String describe(WeiboMultiMessage m) {
        StringBuilder s = new StringBuilder();
        if (m.textObject != null) s.append("text=").append(m.textObject.text).append(' ');
        if (m.imageObject != null) s.append("picture=").append(m.imageObject.imageData == null ? 0 : m.imageObject.imageData.length).append("B ");
        if (m.mediaObject != null) s.append("page=").append(m.mediaObject.actionUrl).append(" title=").append(m.mediaObject.title).append(' ');
        if (m.multiImageObject != null && m.multiImageObject.imageList != null) s.append("pictures=").append(m.multiImageObject.imageList.size());
        return s.toString().trim();
    }
}
