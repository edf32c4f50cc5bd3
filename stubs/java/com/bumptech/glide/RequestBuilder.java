// Stand-in for Glide's RequestBuilder (see Glide.java): into() fetches and decodes the image.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> {

    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "glide-load");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String url;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public <Y extends Target<TranscodeType>> Y into(Y target) {
        // Unlike Glide, this stub keeps no memory or disk cache and decodes the image at full
        // size. It does not cancel an earlier load into the same target, so each call fetches the
        // image again.
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20_000);
                connection.setReadTimeout(20_000);
                if (connection.getResponseCode() / 100 == 2) {
                    byte[] bytes = readAll(connection.getInputStream());
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                connection.disconnect();
            } catch (Exception ignored) {
                // an unreachable or malformed url fails the load
            }
            Bitmap loaded = bitmap;
            MAIN.post(() -> {
                if (loaded == null) {
                    target.onLoadFailed(null);
                } else {
                    target.onResourceReady((TranscodeType) new BitmapDrawable(context.getResources(), loaded));
                }
            });
        });
        return target;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
