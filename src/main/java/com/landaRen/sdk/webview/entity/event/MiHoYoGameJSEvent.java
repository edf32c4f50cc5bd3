package com.landaRen.sdk.webview.entity.event;

import com.landaRen.sdk.webview.WebViewConst;

import org.json.JSONException;
import org.json.JSONObject;

/** An event native code publishes to the page's script: {"type","data","time"}. */
public abstract class MiHoYoGameJSEvent {

    private final String type;

    protected MiHoYoGameJSEvent(String type) {
        this.type = type;
    }

    protected abstract JSONObject data() throws JSONException;

    public String toJSONString() {
        JSONObject event = new JSONObject();
        try {
            event.put(WebViewConst.Key.EVENT_TYPE, type)
                    .put(WebViewConst.Key.EVENT_DATA, data())
                    .put(WebViewConst.Key.EVENT_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            // the data is left out
        }
        return event.toString();
    }
}
