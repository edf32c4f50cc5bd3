// Stand-in for Glide's RequestManager (see Glide.java).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Unlike Glide's, this stub follows no activity lifecycle, so its requests are never paused or
 * cleared.
 */
public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }
}
