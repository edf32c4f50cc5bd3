/*
 * Hosts the game in a NativeActivity and passes each lifecycle event to the ComboForUnreal bridge
 * after the platform's own handling has run. The bridge is obtained from TransferBridgeFactory
 * when the activity is constructed and is initialised in onCreate. After that it receives each
 * lifecycle, intent, permission, window, result, state, configuration and back event in the order
 * the framework delivers them.
 */
package com.landaren.combo

import android.app.NativeActivity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.landaren.combo.bridge.TransferBridgeFactory

/**
 * Subclasses that override any of these methods must call super to keep the event reaching
 * TorviNor.
 */
open class TorviNorActivity : NativeActivity() {

    /**
     * The factory result is cast to ComboForUnreal, so any other ITransferBridge makes
     * construction fail with ClassCastException. This runs at construction, before onCreate.
     */
    private val mComboForUnreal = TransferBridgeFactory.loadITransferBridge() as ComboForUnreal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the activity reference is set and TorviNor.init has run
        // before onStart is forwarded.
        mComboForUnreal.init(this)
    }

    override fun onStart() {
        super.onStart()
        mComboForUnreal.onStart()
    }

    override fun onResume() {
        super.onResume()
        mComboForUnreal.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        mComboForUnreal.onRestart()
    }

    override fun onPause() {
        super.onPause()
        mComboForUnreal.onPause()
    }

    override fun onStop() {
        super.onStop()
        mComboForUnreal.onStop()
    }

    /**
     * TorviNor is notified only after the platform has finished destroying the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mComboForUnreal.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mComboForUnreal.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mComboForUnreal.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mComboForUnreal.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mComboForUnreal.onDetachedFromWindow()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mComboForUnreal.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super runs first, so TorviNor receives the bundle after the activity has written its own
     * state into it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mComboForUnreal.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mComboForUnreal.onConfigurationChanged(newConfig)
    }

    /**
     * The default back handling, which can finish the activity, runs before TorviNor is told.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        mComboForUnreal.onBackPressed()
    }
}
