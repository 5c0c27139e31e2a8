/*
 * A lazily built single instance that forwards BatteryMonitor's charging and level LiveData.
 */
package com.alnoren.quizgame.function.charge

import androidx.lifecycle.LiveData
import com.alnoren.quizgame.shop.charge.BatteryMonitor

/** The charge screen's view of the battery: BatteryMonitor's state, monitoring started on first use. */
class ChargeManager private constructor() {

    /**
     * Monitoring starts when the instance is built on the first getInstance call; nothing here
     * stops it.
     */
    private val monitor = BatteryMonitor.instance.apply { startMonitoring() }

    fun chargingState(): LiveData<Boolean> = monitor.chargingData

    fun batteryLevel(): LiveData<Int> = monitor.powerLevelData

    /** Net profit needs no battery-side work; the screen's own interstitial trigger handles it. */
    fun onNetProfit() {}

    companion object {
        /**
         * by lazy synchronizes by default, so concurrent first calls still build one instance.
         */
        private val manager by lazy { ChargeManager() }

        @JvmStatic
        fun getInstance() = manager
    }
}
