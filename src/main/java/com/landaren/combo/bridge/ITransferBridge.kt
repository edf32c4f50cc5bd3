/*
 * Links the SDK to the game engine: init ties it to an activity, and currentActivity may be null.
 */
package com.landaren.combo.bridge

import android.app.Activity

/**
 * The engine side of the SDK: messages to the game go through sendMessage.
 */
interface ITransferBridge {
    fun init(activity: Activity)

    fun sendMessage(gameObject: String, methodName: String, message: String)

    fun currentActivity(): Activity?
}
