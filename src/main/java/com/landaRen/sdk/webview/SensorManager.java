package com.landaRen.sdk.webview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Listens to the device's sensors for the pages: each reading goes to the type's handler as JSON,
 * for the orientation sensor {"alpha","beta","gamma"} in degrees.
 */
public class SensorManager {

    public enum SensorType {
        @SuppressWarnings("deprecation")
        TYPE_OLD_ORIENTATION(Sensor.TYPE_ORIENTATION);

        final int sensor;

        SensorType(int sensor) {
            this.sensor = sensor;
        }
    }

    public interface SensorEventHandlerListener {
        void handle(String data);
    }

    private static final SensorManager instance = new SensorManager();

    private final Map<SensorType, SensorEventListener> listening = new EnumMap<>(SensorType.class);
    private final Map<SensorType, SensorEventHandlerListener> handlers = new EnumMap<>(SensorType.class);

    public static SensorManager getInstance() {
        return instance;
    }

    /** Starts listening to type; nothing happens when it already listens or the device lacks the sensor. */
    public void open(Context context, final SensorType type) {
        android.hardware.SensorManager manager = service(context);
        Sensor sensor = manager.getDefaultSensor(type.sensor);
        if (listening.containsKey(type) || sensor == null) {
            return;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                SensorEventHandlerListener handler = handlers.get(type);
                if (handler == null) {
                    return;
                }
                try {
                    handler.handle(new JSONObject()
                            .put(WebViewConst.Key.ORIENTATION_ANGLES_Z, event.values[0])
                            .put(WebViewConst.Key.ORIENTATION_ANGLES_X, event.values[1])
                            .put(WebViewConst.Key.ORIENTATION_ANGLES_Y, event.values[2]).toString());
                } catch (JSONException e) {
                    // finite readings always make JSON
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        listening.put(type, listener);
        manager.registerListener(listener, sensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
    }

    public void close(Context context, SensorType type) {
        SensorEventListener listener = listening.remove(type);
        if (listener != null) {
            service(context).unregisterListener(listener);
        }
    }

    public void setSensorEventListener(SensorType type, SensorEventHandlerListener listener) {
        handlers.put(type, listener);
    }

    private static android.hardware.SensorManager service(Context context) {
        return (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
