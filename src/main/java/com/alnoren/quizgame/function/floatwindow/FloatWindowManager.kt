/*
 * Answers one question, whether the app may draw overlays, by asking the platform for the given
 * context.
 */
package com.alnoren.quizgame.function.floatwindow

import android.content.Context
import android.provider.Settings

object FloatWindowManager {
    /** True when the app may draw over other apps. */
    fun hasPermission(context: Context): Boolean = Settings.canDrawOverlays(context)
}
