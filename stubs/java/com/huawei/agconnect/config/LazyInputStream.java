// Stand-in for Huawei AGConnect's com.huawei.agconnect.config.LazyInputStream (not served as a jar): a stream of
// settings that is opened only when read (get), once.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;
    private InputStream stream;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    /** Opens the stream; null when there is none. */
    protected abstract InputStream get(Context context);

    public final InputStream loadInputStream() {
        if (stream == null) stream = get(context);
        return stream;
    }

    public final void close() {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            // nothing left to read
        }
        stream = null;
    }
}
