// Stand-in for Huawei AGConnect's com.huawei.agconnect.config.AGConnectServicesConfig (not served as a jar): only the
// members the SDK calls. The app's AGConnect settings (the JSON of agconnect-services.json); overlayWith lays the
// keys of a JSON stream over them.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    /**
     * Starts empty. Unlike AGConnect, this stub never reads agconnect-services.json itself, so
     * only overlayWith fills it.
     */
    private final JSONObject settings = new JSONObject();

    private AGConnectServicesConfig() {
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) instance = new AGConnectServicesConfig();
        return instance;
    }

    /** Reads the stream (nothing when it is null) and lays its top-level keys over the settings. */
    public synchronized void overlayWith(LazyInputStream input) {
        try {
            InputStream in = input.loadInputStream();
            if (in == null) return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            Log.e("AGConnect", "overlayWith: unreadable settings", e);
        } finally {
            input.close();
        }
    }
}
