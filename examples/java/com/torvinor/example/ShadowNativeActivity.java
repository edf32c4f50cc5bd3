package com.torvinor.example;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric shadow for android.app.NativeActivity (the Unreal host's base class): its onCreate loads the game's
 * native code through a dex class loader, which a JVM has not; here it only does what Activity.onCreate does. The
 * native callbacks of the other lifecycle methods are no-ops under Robolectric already.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivitySuper.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivitySuper {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
