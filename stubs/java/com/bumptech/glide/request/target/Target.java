// Stand-in for Glide's Target (see com/bumptech/glide/Glide.java): what receives a loaded image.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public interface Target<R> {

    void onResourceReady(R resource);

    void onLoadFailed(Drawable errorDrawable);
}
