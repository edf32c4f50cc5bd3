/*
 * Both calls fetch NotificationManager from the given context each time and keep no state; on
 * Android O and later, show also creates or updates its channel before posting.
 */
package com.torvinor.framework.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

/**
 * Posts and removes the app's own notifications through NotificationManager.
 */
object NotificationUtils {
    private const val DEFAULT_CHANNEL_ID = "combo_notification"

    /**
     * Posts a notification under id, replacing one already shown with that id. An empty channel
     * id or name falls back to the SDK's channel named after the app; the small icon is the app's
     * icon. contentIntent, when given, runs on a tap.
     */
    fun show(
        context: Context,
        id: Int,
        title: String?,
        content: String?,
        autoCancel: Boolean,
        channelId: String,
        channelName: String,
        channelDescription: String,
        contentIntent: PendingIntent?
    ) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = channelId.ifEmpty { DEFAULT_CHANNEL_ID }
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = channelName.ifEmpty { context.applicationInfo.loadLabel(context.packageManager).toString() }
            val notificationChannel = NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = channelDescription
            // Creating a channel whose id already exists keeps its importance and updates name and
            // description, so calling this on every show does not add channels.
            manager.createNotificationChannel(notificationChannel)
            Notification.Builder(context, channel)
        } else {
            // Before O there are no channels, so the id, name and description go unused.
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        val icon = context.applicationInfo.icon
        // An app without an icon has 0 here, and a notification needs a small icon, so the system
        // info icon stands in.
        builder.setSmallIcon(if (icon != 0) icon else android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(autoCancel)
        contentIntent?.let { builder.setContentIntent(it) }
        manager.notify(id, builder.build())
    }

    fun delNotification(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling an id that is not showing does nothing.
        manager.cancel(id)
    }
}
