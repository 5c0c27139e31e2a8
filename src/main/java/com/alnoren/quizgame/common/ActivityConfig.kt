/*
 * Holds an activity weakly together with two window options; apply() turns those options into
 * window flags and does nothing once the activity is gone.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import java.lang.ref.WeakReference

/** How a screen sets up its window; the base activities apply it before the content is set. */
abstract class ActivityConfig(activity: Activity) {

    /**
     * Weak, so a config that is kept does not hold the activity after it is destroyed.
     */
    private val ref = WeakReference(activity)

    /**
     * Adds FLAG_FULLSCREEN, which hides the status bar.
     */
    protected var fullScreen = false

    /** Content drawn under a transparent status bar. */
    protected var immersive = false

    fun activityRef() = ref

    fun apply() {
        // Returns quietly if the activity has been collected.
        val window = ref.get()?.window ?: return
        if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (immersive) {
            window.statusBarColor = Color.TRANSPARENT
            // The layout flags let content extend under the transparent bar, and LAYOUT_STABLE
            // keeps the insets fixed as the bars show or hide.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}
