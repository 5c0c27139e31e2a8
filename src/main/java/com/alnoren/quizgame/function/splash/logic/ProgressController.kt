/*
 * Posts a tick every 80 ms on the activity's main looper that adds 1 to the progress until it
 * reaches 90. updateProgress only moves forward and caps at 100. Example: after a jump to 50 the
 * ticks continue at 51, 52 and so on. onStart removes any pending tick before posting, so repeated
 * starts never run two loops.
 */
package com.alnoren.quizgame.function.splash.logic

import android.app.Activity
import android.os.Handler

/** Creeps the progress up to 90 while the splash waits; updateProgress jumps it forward. */
internal class ProgressController(
    activity: Activity,
    onProgressUpdate: (progress: Int) -> Unit
) : SplashLogicBase<Unit>(onProgressUpdate, null) {

    private val handler = Handler(activity.mainLooper)
    private var progress = 0

    private val tick = object : Runnable {
        override fun run() {
            if (progress < 90) {
                updateProgress(progress + 1)
                handler.postDelayed(this, 80L)
            }
        }
    }

    fun updateProgress(value: Int) {
        if (value > progress) {
            progress = value.coerceAtMost(100)
            progressCallback?.invoke(progress)
        }
    }

    override fun onStart() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
    }
}
