// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (the Weibo SDK is served only as an AAR): one
// Weibo message (text, a picture, a web page, several pictures; each may be absent), written to and read back from
// the Bundle that carries it between activities.
package com.sina.weibo.sdk.api;

import android.net.Uri;
import android.os.Bundle;

public class WeiboMultiMessage {
    private static final String KEY_TEXT = "_weibo_message_text";
    private static final String KEY_IMAGE = "_weibo_message_image";
    private static final String KEY_MEDIA = "_weibo_message_media";
    private static final String KEY_MULTI_IMAGE = "_weibo_message_multi_image";

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
    public MultiImageObject multiImageObject;

    public Bundle writeToBundle(Bundle bundle) {
        bundle.putSerializable(KEY_TEXT, textObject);
        bundle.putSerializable(KEY_IMAGE, imageObject);
        bundle.putSerializable(KEY_MEDIA, mediaObject);
        if (multiImageObject != null) {
            bundle.putParcelableArrayList(KEY_MULTI_IMAGE, multiImageObject.imageList);
        }
        return bundle;
    }

    public WeiboMultiMessage readFromBundle(Bundle bundle) {
        textObject = (TextObject) bundle.getSerializable(KEY_TEXT);
        imageObject = (ImageObject) bundle.getSerializable(KEY_IMAGE);
        mediaObject = (BaseMediaObject) bundle.getSerializable(KEY_MEDIA);
        if (bundle.containsKey(KEY_MULTI_IMAGE)) {
            multiImageObject = new MultiImageObject();
            multiImageObject.imageList = bundle.getParcelableArrayList(KEY_MULTI_IMAGE);
        }
        return this;
    }
}
