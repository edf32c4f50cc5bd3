package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.WebViewConst;

import org.json.JSONObject;

/** The soft keyboard hid. */
public class KeyboardDownEvent extends MiHoYoGameJSEvent {
    public KeyboardDownEvent() {
        super(WebViewConst.EventName.KEYBOARD_DOWN);
    }

    @Override
    protected JSONObject data() {
        return new JSONObject();
    }
}
