package com.landaRen.sdk.webview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.landaRen.support.utils.LogUtils;

/** Finds the file behind a chosen URI. */
public class ProviderPathConverter {

    /** A file: URI's path, or a content: URI's file path column; null when there is none. */
    @SuppressWarnings("deprecation")
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] column = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column[0]) >= 0) {
                    return cursor.getString(cursor.getColumnIndex(column[0]));
                }
            } catch (RuntimeException e) {
                LogUtils.w("no file path for " + uri, e);
            }
        }
        return null;
    }
}
