/*
 * Gathers unrelated helpers: request signing, asset and stream reading, keyboard hiding and font
 * loading. sign and signNew share one path: joinSorted builds the text to sign from the map, and
 * hmacSha256 turns that text and the key into hex. The font methods pair up, with createTypeface
 * loading a Typeface that applyFont then spreads through a view tree.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    private Tools() {
    }

    /**
     * Signs a request map with the app key: the entries sorted by key are joined as
     * "k1=v1&k2=v2" (a null value gives an empty text), then hashed with HMAC-SHA256 under the key,
     * as lower-case hex. Only the entries present at the call are covered.
     */
    public static String sign(Map<?, ?> params, String appKey) {
        return hmacSha256(joinSorted(params, false), appKey);
    }

    /**
     * Like sign, but entries whose value is null are left out of the signed text, since they are
     * not sent either.
     */
    public static String signNew(Map<?, ?> params, String appKey) {
        return hmacSha256(joinSorted(params, true), appKey);
    }

    private static String joinSorted(Map<?, ?> params, boolean skipNull) {
        // A TreeMap orders keys by their String form, case-sensitive, so "B" comes before "a"; two
        // keys with the same String form keep only the later one met.
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Null keys are always dropped; e.g. {b=2, a=1, c=null} gives "a=1&b=2&c=" for
                // sign and "a=1&b=2" for signNew.
                if (entry.getKey() == null || (skipNull && entry.getValue() == null)) {
                    continue;
                }
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            Object value = entry.getValue();
            // Values go in through their toString, unescaped, so a value holding '&' or '=' is
            // signed as it stands.
            builder.append(entry.getKey()).append('=').append(value == null ? "" : value);
        }
        return builder.toString();
    }

    private static String hmacSha256(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null key is keyed as the text "null"; any failure in setting up the Mac is
            // rethrown as IllegalStateException.
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Each of the 32 bytes becomes two hex digits, 64 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("sign failed", e);
        }
    }

    /**
     * Whether the asset can be opened.
     */
    public static boolean isAssetsExits(Context context, String name) {
        try {
            // Opening is the only test; the stream is closed at once.
            context.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered first and decoded once at the end, so a multi-byte character
            // split across two reads still comes out whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed even when reading fails, so the caller need not close it.
            is.close();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window's token.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The font file at path, or null when there is no such file.
     */
    public static Typeface createTypeface(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return Typeface.createFromFile(path);
    }

    public static void applyFont(View root, String path, Typeface typeface) {
        applyFont(root, path, typeface, null);
    }

    /**
     * Sets typeface on every TextView under root, except views whose id is in skipIds. Nothing
     * changes when the typeface is null or the font file at path is gone.
     */
    public static void applyFont(View root, String path, Typeface typeface, List<Integer> skipIds) {
        // The file check runs again at every level of the recursion.
        if (root == null || typeface == null || path == null || !new File(path).isFile()) {
            return;
        }
        // A skipped ViewGroup skips its whole subtree; views without an id have View.NO_ID, so
        // listing it skips them all.
        if (skipIds != null && skipIds.contains(root.getId())) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), path, typeface, skipIds);
            }
        }
    }
}
