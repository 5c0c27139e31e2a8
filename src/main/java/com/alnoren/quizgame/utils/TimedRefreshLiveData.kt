/*
 * Drives the refresh with a self-rescheduling Runnable on a main-looper Handler, started in
 * onActive and cancelled in onInactive.
 */
package com.alnoren.quizgame.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * While observed, sets its value from the supplier at once and then every [intervalMillis] on the
 * main thread, so observers can check the value against the clock.
 */
class TimedRefreshLiveData<T>(private val intervalMillis: Long = 1000L) : LiveData<T>() {
    private val handler = Handler(Looper.getMainLooper())
    private var supplier: (() -> T?)? = null
    private val tick = object : Runnable {
        override fun run() {
            // Until a supplier is set, each tick posts null.
            value = supplier?.invoke()
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun setSupplier(supplier: () -> T?) {
        this.supplier = supplier
    }

    override fun onActive() {
        // Removing first keeps a single tick chain even if onActive runs again.
        handler.removeCallbacks(tick)
        tick.run()
    }

    override fun onInactive() {
        // Stops ticking once no observer is active.
        handler.removeCallbacks(tick)
    }
}
