/*
 * Screen metrics from the system resources and launch reporting. getTechnique raises the
 * process-wide launches counter on each call. getLaunchCount reads that counter, so it gives the
 * intended number only after getTechnique has counted the current launch.
 */
package com.alnoren.quizgame.common.util

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.os.Process
import android.os.SystemClock

/** Screen sizes and the launch marks the splash reports. */
object ScreenUtils {
    private var launches = 0

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The status bar height in pixels, 0 without an activity or when the system has none. */
    fun getStatusBarHeight(activity: Activity?): Int {
        val res = activity?.resources ?: return 0
        // Looks the platform dimen up by name; an id of 0 means the system has no such resource.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Counts a launch: "1" for the first launch in this process (cold), "2" for later ones (warm). */
    fun getTechnique(): String = if (launches++ == 0) "1" else "2"

    /** Milliseconds since this process started ("0" below Android 7, which does not tell). */
    fun getTime(): String =
        if (Build.VERSION.SDK_INT < 24) "0" else (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).toString()

    /** Launches counted in this process before the current one. */
    fun getLaunchCount(): Int = (launches - 1).coerceAtLeast(0)
}
