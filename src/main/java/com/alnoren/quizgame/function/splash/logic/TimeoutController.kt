/*
 * Schedules onTimeout on the main looper timeoutMillis after start; calling start again restarts
 * the countdown, and onStop cancels it. Because started stays true after a stop, a later onStart
 * does not reschedule.
 */
package com.alnoren.quizgame.function.splash.logic

import android.os.Handler
import android.os.Looper

/** Calls back once timeoutMillis after start; onStart starts it unless started before. */
internal class TimeoutController(
    private val timeoutMillis: Long,
    private val onTimeout: () -> Unit
) : SplashLogicBase<Unit>(null, null) {

    private val handler = Handler(Looper.getMainLooper())
    private val task = Runnable { onTimeout() }
    private var started = false

    fun start() {
        started = true
        handler.removeCallbacks(task)
        handler.postDelayed(task, timeoutMillis)
    }

    override fun onStart() {
        if (!started) start()
    }

    override fun onStop() {
        handler.removeCallbacks(task)
    }
}
