/*
 * Posts, replaces and removes one download notification, always under the same id, so each call
 * overwrites what the last one showed. start, updateServiceProgress and showFinish all go through
 * post and differ only in the progress they pass and whether the notice stays ongoing. stop
 * cancels it. post builds the notification anew on every call and registers the channel first on
 * Android O and later.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.torvinor.module.download.utils.getLauncherActivity
import com.torvinor.module.download.utils.getSmallIconId
import com.torvinor.support.base.BaseInfo

/**
 * The live notification of the game's downloads, id 3 (the id DownloadHandler cancels on coming to the
 * foreground): ongoing while downloading, with a progress bar once a progress is given, then the finish notice.
 * Tapping it opens the game's launcher activity.
 */
private const val NOTIFICATION_ID = 3
private const val CHANNEL_ID = "combo_download"

internal fun start(context: Context, title: String, content: String) {
    post(context, title, content, Double.NaN, true)
}

/** progress is a percentage (0..100); NaN shows no bar. */
internal fun updateServiceProgress(context: Context, title: String, content: String, progress: Double) {
    post(context, title, content, progress, true)
}

internal fun showFinish(context: Context, title: String, content: String) {
    post(context, title, content, Double.NaN, false)
}

internal fun stop(context: Context) {
    manager(context).cancel(NOTIFICATION_ID)
}

private fun manager(context: Context) =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

private fun post(context: Context, title: String, content: String, progress: Double, ongoing: Boolean) {
    val manager = manager(context)
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = BaseInfo.instance.getString("combo_download_downloading")
        // Calling createNotificationChannel again for an existing id only updates its name, so
        // every post can register the channel.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW))
        Notification.Builder(context, CHANNEL_ID)
    } else {
        @Suppress("DEPRECATION")
        Notification.Builder(context)
    }
    // An ongoing notice cannot be swiped away. The finish notice (ongoing false) instead clears
    // itself once it is tapped.
    builder.setSmallIcon(getSmallIconId(context))
        .setContentTitle(title)
        .setContentText(content)
        .setOngoing(ongoing)
        .setAutoCancel(!ongoing)
    // The percentage is truncated and then clamped: 42.9 shows 42, and -5 or 130 show 0 or 100.
    // The maximum of 100 matches that 0..100 scale.
    if (!progress.isNaN()) builder.setProgress(100, progress.toInt().coerceIn(0, 100), false)
    // Without a launcher activity the notice has no tap action. FLAG_ACTIVITY_NEW_TASK is needed
    // because the intent starts from outside an activity. Request code 0 with FLAG_UPDATE_CURRENT
    // reuses one PendingIntent across posts.
    getLauncherActivity(context)?.let {
        val intent = Intent(context, it).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
    }
    manager.notify(NOTIFICATION_ID, builder.build())
}
