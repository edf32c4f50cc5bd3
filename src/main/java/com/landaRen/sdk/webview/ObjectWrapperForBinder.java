package com.landaRen.sdk.webview;

import android.os.Binder;

/** Carries an object in a Bundle (as a binder) to an activity of the same process. */
public class ObjectWrapperForBinder extends Binder {
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
