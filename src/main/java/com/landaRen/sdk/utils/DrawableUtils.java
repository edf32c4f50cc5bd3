/*
 * Loads images from the app's assets folder as drawables (plain, scaled to a target size, or
 * nine-patch) and builds StateListDrawable selectors from colors, asset paths or ready drawables.
 * The color and asset-path selector overloads turn each argument into a Drawable or null and then
 * funnel into the four-Drawable newSelector, where the order of addState calls decides which image
 * wins. Asset loaders print the stack trace and return null when the asset cannot be opened, and
 * the selector builders skip null entries instead of failing.
 */
package com.landaRen.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {

    private static final String NEED_PRINT_KEY = "normal";

    /**
     * Decodes whatever format Drawable.createFromResourceStream recognises, passing the asset name
     * as the source name; returns null if opening or reading the asset throws IOException.
     */
    public static Drawable getDrawable(Context context, String name) {
        Drawable drawable = null;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(name);
            drawable = Drawable.createFromResourceStream(context.getResources(), null, is, name);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Passes -1 as the height so the four-argument overload keeps the image's aspect ratio and
     * only the width is fixed.
     */
    public static Drawable getDrawable(Context context, String name, float scaleWidth)
            throws IOException {

        return getDrawable(context, name, scaleWidth, -1);
    }

    /**
     * @param scaleWidth  一定要给，如果设置的不是图片实际大小的话，不给这个值比对不出尺寸
     * @param scaleHeight 如果要保证比例缩放，则传-1
     * @param context     上下文
     * @param name        资源名
     * @return Drawable
     */
    public static Drawable getDrawable(Context context, String name, float scaleWidth,
            float scaleHeight) {
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The stream is closed only after createBitmap has run, since decodeStream has already
        // consumed it into srcBitmap.
        Bitmap srcBitmap = BitmapFactory.decodeStream(is);
        int oriWidth = srcBitmap.getWidth();
        int oriHeight = srcBitmap.getHeight();
        float widthScale;
        float heightScale;
        // The value -1 selects proportional scaling. For a 200×100 asset and scaleWidth 54:
        // widthScale = 54/200 = 0.27 and heightScale = 100/200*54/100 = 0.27, so both axes use the
        // same factor and the result is 54×27.
        if (scaleHeight == -1) {
            // 表示保持比例
            widthScale = scaleWidth / oriWidth;
            heightScale = (float) oriHeight / oriWidth * scaleWidth / oriHeight;
        } else {
            // Independent factors per axis, so the aspect ratio can change: a 200×100 asset scaled
            // to 54×54 gets 0.27 and 0.54 and is stretched vertically.
            widthScale = scaleWidth / oriWidth;
            heightScale = scaleHeight / oriHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        // Applies the scale matrix to the whole source bitmap; the filter flag true smooths the
        // resampled pixels.
        Bitmap destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, oriWidth, oriHeight, matrix, true);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Passing the Resources lets the BitmapDrawable take the display density from them instead
        // of using the default density.
        return new BitmapDrawable(context.getResources(), destBitmap);
    }

    /**
     * Same asset loading as the scaled getDrawable but with no resizing; returns null when the
     * asset cannot be opened.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String name) {
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A color of -1 means "no entry for this state". Note that -1 is also the ARGB value of opaque
     * white, so white cannot be passed through this overload.
     */
    public static StateListDrawable newSelector(int normal, int pressed, int enable, int disable) {

        Drawable normalDrawable = normal == -1 ? null : new ColorDrawable(normal);
        Drawable pressedDrawable = pressed == -1 ? null : new ColorDrawable(pressed);
        Drawable enableDrawable = enable == -1 ? null : new ColorDrawable(enable);
        Drawable disableDrawable = disable == -1 ? null : new ColorDrawable(disable);
        return newSelector(normalDrawable, pressedDrawable, enableDrawable, disableDrawable);
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed) {

        // Empty strings are treated as absent by TextUtils.isEmpty, so only pressed and normal
        // entries are built.
        return newSelector(context, normal, pressed, "", "");
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed,
            String enable, String disable) {

        // A null or empty path adds no entry. A path that fails to load also gives null through
        // getDrawable and is skipped in the same way.
        Drawable normalDrawable =
                TextUtils.isEmpty(normal) ? null : getDrawable(context, normal);
        Drawable pressedDrawable =
                TextUtils.isEmpty(pressed) ? null : getDrawable(context, pressed);
        Drawable enableDrawable =
                TextUtils.isEmpty(enable) ? null : getDrawable(context, enable);
        Drawable disableDrawable =
                TextUtils.isEmpty(disable) ? null : getDrawable(context, disable);

        return newSelector(normalDrawable, pressedDrawable, enableDrawable, disableDrawable);
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed, null, null);
    }

    public static StateListDrawable newSelector(int normal, int pressed) {
        // Passes the -1 sentinel so no enabled or disabled color entries are created.
        return newSelector(normal, pressed, -1, -1);
    }

    /**
     * StateListDrawable picks the first entry whose spec matches, so the order of addState calls
     * sets priority. The disabled argument is keyed to a cleared state_enabled (a negative
     * attribute), and because it is added first, it wins over pressed. The empty spec for normal
     * matches every state, so it must come after all the specific entries.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed, Drawable enabled,
            Drawable disabled) {

        StateListDrawable bg = new StateListDrawable();
        if (disabled != null) {
            bg.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        // Trace for a view in state {enabled, pressed}: the disabled entry needs state_enabled
        // cleared and fails, so this pressed entry is the first match.
        if (pressed != null) {
            bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (enabled != null) {
            // Placed before the normal entries, so an enabled, unpressed view shows this drawable
            // rather than normal.
            bg.addState(new int[]{android.R.attr.state_enabled}, enabled);
        }
        if (normal != null) {
            bg.addState(new int[]{}, normal);
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return bg;
    }

    /**
     * Selected is added before the catch-all empty spec, so a selected view shows it and every
     * other state falls through to normal.
     */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {

        StateListDrawable bg = new StateListDrawable();
        if (selected != null) {
            bg.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            bg.addState(new int[]{}, normal);
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return bg;
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable clicked) {

        return newClickedDrawable(normal, clicked, null);
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed,
            Drawable selected) {

        StateListDrawable bg = new StateListDrawable();
        // Pressed comes before selected, so a view that is both pressed and selected shows the
        // pressed drawable.
        if (pressed != null) {
            bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            bg.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            bg.addState(new int[]{}, normal);
            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return bg;
    }

    /**
     * Both images are scaled to exactly width×height through the four-argument getDrawable, unless
     * height is -1, which keeps the aspect ratio instead.
     */
    public static StateListDrawable newCheckDrawable(Context context, String checkImagePath,
            String uncheckImagePath, int width, int height) throws IOException {

        Drawable checkDrawable = getDrawable(context, checkImagePath, width, height);
        Drawable uncheckDrawable = getDrawable(context, uncheckImagePath, width, height);

        StateListDrawable bg = new StateListDrawable();
        if (checkDrawable != null) {
            bg.addState(new int[]{android.R.attr.state_checked}, checkDrawable);
        }
        // The checked and unchecked specs never match the same state, so their order does not
        // matter. There is no catch-all entry, so if one image failed to load, that state draws
        // nothing.
        if (uncheckDrawable != null) {
            bg.addState(new int[]{-android.R.attr.state_checked}, uncheckDrawable);
        }
        return bg;
    }

    /**
     * 取得一个9图
     *
     * @param context  上下文
     * @param filePath assets中的路径
     * @return NinePatchDrawable
     */
    public static Drawable getNineDrawable(Context context, String filePath) {
        NinePatchDrawable npd = null;
        InputStream is = null;

        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(filePath);
            // The catch of Exception also covers decodeStream returning null, which makes
            // getNinePatchChunk throw a NullPointerException and leads to a null result.
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            // getNinePatchChunk returns null unless the asset carries a nine-patch chunk;
            // isNinePatchChunk then fails and null is returned instead of a plain bitmap.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                // An empty Rect gives the drawable zero padding.
                npd = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on success and on every caught failure; is stays
            // null only if open itself threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return npd;
    }
}
