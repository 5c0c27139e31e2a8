/*
 * Adds chainable setters over ActivityConfig's two window options; each returns the builder
 * itself, so calls can chain before apply() runs.
 */
package com.alnoren.quizgame

import android.app.Activity
import com.alnoren.quizgame.common.ActivityConfig

open class ActivityConfigBuilder(activity: Activity) : ActivityConfig(activity) {

    fun setFullScreen(full: Boolean) = apply { fullScreen = full }

    /**
     * Sets the immersive option, the transparent status bar, and leaves fullScreen unchanged.
     */
    fun setEnabled(enabled: Boolean) = apply { immersive = enabled }
}
