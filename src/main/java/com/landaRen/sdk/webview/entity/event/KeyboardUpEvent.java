package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.WebViewConst;

import org.json.JSONException;
import org.json.JSONObject;

/** The soft keyboard showed, height in dp. */
public class KeyboardUpEvent extends MiHoYoGameJSEvent {
    private final int height;

    public KeyboardUpEvent(int height) {
        super(WebViewConst.EventName.KEYBOARD_UP);
        this.height = height;
    }

    @Override
    protected JSONObject data() throws JSONException {
        return new JSONObject().put(WebViewConst.Key.KEYBOARD_HEIGHT, height);
    }
}
