// Part of the share stand-ins (Weibo's ShareTransActivity, QQ's JumpActivity): whether a picture handed over decodes.
package com.torvinor.stub;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public final class Pictures {
    private Pictures() {
    }

    public static boolean decodes(byte[] data) {
        if (data == null || data.length == 0) return false;
        BitmapFactory.Options options = bounds();
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options.outWidth > 0;
    }

    /** Whether the picture decodes; failing to close it afterwards does not make it unreadable. */
    public static boolean decodes(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = bounds();
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
                // closed or not, the picture was read
            }
        }
        return options.outWidth > 0;
    }

    private static BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }
}
