/*
 * The three activity events a UI reacts to: a back press, destruction, and an activity result with
 * its codes and an optional Intent.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * What a UI does on the activity-like events it receives, whoever draws it.
 */
interface IActivityLikeListener {
    fun onBackPressed()

    fun onDestroyed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
