/*
 * Extends Unity's player activity so the combo SDK sees its lifecycle. onCreate starts the SDK
 * through a ComboForUnity instance. Each other override calls super first, then the matching
 * static forwarder in ComboForUnity, so the SDK gets each event after Unity's own handling. The
 * back key is taken from Unity while the SDK's UIStack has an open entry.
 */
package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.landaren.combo.plugin.ui.UIStack;
import com.unity3d.player.UnityPlayerActivity;

public class TorviNorActivity extends UnityPlayerActivity {
    /**
     * An instance is needed only for init; all the other forwarders are static.
     */
    private ComboForUnity mComboForUnity = new ComboForUnity();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is started with this activity only after UnityPlayerActivity has finished its
        // own onCreate.
        mComboForUnity.init(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ComboForUnity.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ComboForUnity.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ComboForUnity.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        ComboForUnity.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ComboForUnity.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ComboForUnity.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ComboForUnity.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ComboForUnity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ComboForUnity.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ComboForUnity.onDetachedFromWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ComboForUnity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ComboForUnity.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ComboForUnity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs first; dispatchKeyEvent below sends back to the
        // SDK alone when its UI is open.
        super.onBackPressed();
        ComboForUnity.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is taken, and only while UIStack.peek returns an entry;
        // returning true skips super's dispatch for that event, and the key-up still goes to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && UIStack.INSTANCE.peek() != null) {
            ComboForUnity.onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
