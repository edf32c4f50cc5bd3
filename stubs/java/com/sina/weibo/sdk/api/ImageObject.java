// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject (the Weibo SDK is served only as an AAR): a
// message's one picture, as a file path or as its bytes (setImageData stores a bitmap as JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
    public byte[] imageData;

    public void setImagePath(String path) {
        imagePath = path;
    }

    /** A null bitmap leaves no data. */
    public void setImageData(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
