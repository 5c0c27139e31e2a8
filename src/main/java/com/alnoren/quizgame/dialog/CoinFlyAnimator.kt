/*
 * Runs one coin flight on a host's overlay layer, moving window coordinates into the layer's own.
 * The layer's per-coin events are observed only while the flight lasts.
 */
package com.alnoren.quizgame.dialog

import android.view.View
import androidx.lifecycle.Observer
import com.alnoren.quizgame.livedata.locateCenterInWindow
import com.alnoren.quizgame.view.CoinAnimationLayer

/**
 * Flies coins from an anchor view to [target] (a point in the window) on the host's
 * CoinAnimationLayer; [coinObserver] gets each coin's share as it lands, [onEnd] runs once all
 * have landed.
 */
class CoinFlyAnimator(
    private val host: CoinAnimHost,
    private val target: IntArray,
    private val coinObserver: Observer<Float>,
    private val onEnd: () -> Unit
) {

    /** A screen that holds a CoinAnimationLayer. */
    interface CoinAnimHost {
        fun getCoinAnimLayer(): CoinAnimationLayer
    }

    /** [coins] split over [flyCount] coins that start at [anchor]'s centre. */
    fun start(coins: Int, flyCount: Int, anchor: View) {
        val layer = host.getCoinAnimLayer()
        // The layer's window position is subtracted from both points: an anchor centre at (300,
        // 800) with the layer at (0, 100) starts coins at (300, 700).
        val origin = IntArray(2).also { layer.getLocationInWindow(it) }
        val from = anchor.locateCenterInWindow()
        // Float division keeps fractions: 100 coins over 8 flying coins gives 12.5 each.
        val share = coins.toFloat() / flyCount
        // observeForever follows no lifecycle, so only the removal in the completion block ends
        // it.
        layer.animationStateData.observeForever(coinObserver)
        layer.launchCoins(
            from[0] - origin[0], from[1] - origin[1], target[0] - origin[0], target[1] - origin[1],
            FloatArray(flyCount) { share }
        ) {
            layer.animationStateData.removeObserver(coinObserver)
            onEnd()
        }
    }
}
