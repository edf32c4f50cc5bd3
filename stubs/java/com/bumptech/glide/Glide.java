// Stand-in for Glide (com.bumptech.glide, shipped only as an AAR): only the members the SDK calls.
// Glide.with(context).load(url).into(target) really fetches the image over HTTP on a background thread, decodes it
// with BitmapFactory and hands it to the target on the main thread (onLoadFailed when it cannot be had).
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        // Unlike Glide, the load is not bound to an activity's lifecycle.
        return new RequestManager(context.getApplicationContext());
    }
}
