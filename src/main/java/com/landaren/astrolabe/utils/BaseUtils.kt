/*
 * Keeps an ordered list of the class names of live activities, fed by lifecycle callbacks that
 * init registers, and reads the app's debuggable flag. isServiceEnvDebug throws before init,
 * because app is lateinit. The list is locked on itself, so readers on other threads see a
 * consistent copy.
 */
package com.landaren.astrolabe.utils

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import com.torvinor.openapi.ComboApplication
import java.io.File

/**
 * Keeps the app's open activities (oldest first) for the crash page history, and the app's debug
 * flag.
 */
object BaseUtils {
    private lateinit var app: Application
    private val activities = ArrayList<String>()

    fun init(app: Application) {
        this.app = app
        // The monitor may start after the game's activity opened.
        ComboApplication.getCurrentActivity()?.let { activities.add(it.javaClass.name) }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Entries are appended on creation, so the list reads oldest first.
                synchronized(activities) { activities.add(activity.javaClass.name) }
            }

            override fun onActivityDestroyed(activity: Activity) {
                // remove drops the first entry with that class name. With two open instances of
                // one class, one entry stays until the second is destroyed.
                synchronized(activities) { activities.remove(activity.javaClass.name) }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** A debuggable app reports to the development log host. */
    fun isServiceEnvDebug(): Boolean = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The open activities, oldest first, as "a.B/c.D". */
    fun getCurrentActivityPathInfo(): String = synchronized(activities) { activities.joinToString("/") }
}

/** Milliseconds since the epoch, read when an event is built. */
val occurTimestamp: Long get() = System.currentTimeMillis()

/** Whether this is the app's main process (its name is the package name). */
fun Application.isMainProcess(): Boolean {
    // /proc/self/cmdline holds the process name padded with NUL bytes, which the trim strips. A
    // secondary process named "pkg:remote" does not equal the package name and so is not the main
    // one.
    val name = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName()
    else File("/proc/self/cmdline").readText().trim(' ', '\u0000')
    return name == packageName
}
