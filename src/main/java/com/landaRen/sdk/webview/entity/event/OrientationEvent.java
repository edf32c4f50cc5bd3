package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.WebViewConst;

import org.json.JSONException;
import org.json.JSONObject;

/** A device orientation reading, the JSON {"alpha","beta","gamma"} SensorManager gives. */
public class OrientationEvent extends MiHoYoGameJSEvent {
    private final String angles;

    public OrientationEvent(String angles) {
        super(WebViewConst.EventName.DEVICE_ORIENTATION);
        this.angles = angles;
    }

    @Override
    protected JSONObject data() throws JSONException {
        return new JSONObject(angles);
    }
}
