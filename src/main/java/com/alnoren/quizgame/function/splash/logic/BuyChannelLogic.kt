/*
 * Waits for the first buy-channel update from the A/B switch and turns it into a splash result.
 * onStart registers this object as a listener. The first onBuyChannelChanged reports progress 10
 * and then true. onStop or cancel removes the listener. Two atomic flags make sure the listener is
 * added at most once while registered, and that only the first update reports anything.
 */
package com.alnoren.quizgame.function.splash.logic

import com.alnoren.quizgame.common.abtest.AbTests
import com.alnoren.quizgame.common.buychannel.BuyChannelListener
import com.alnoren.quizgame.common.util.Logger
import java.util.concurrent.atomic.AtomicBoolean

internal class BuyChannelLogic(
    onProgressUpdate: ((progress: Int) -> Unit),
    onLogicFinish: ((result: Boolean) -> Unit)
) : SplashLogicBase<Boolean>(onProgressUpdate, onLogicFinish), BuyChannelListener {
    /**
     * Set by the first channel update only; later updates and cancel read it so no second result
     * is sent.
     */
    private val buyChannelReceived = AtomicBoolean(false)
    /**
     * Keeps add and remove paired, so repeated onStart or onStop calls do not register or
     * unregister twice.
     */
    private val listenerRegistered = AtomicBoolean(false)

    val hasBuyChannelResult: Boolean
        get() = buyChannelReceived.get()

    override fun onCreate() {
        // nothing
    }

    override fun onStop() {
        unregisterBuyListener()
    }

    override fun onBuyChannelChanged(buyChannel: String) {
        Logger.debug(TAG, "买量信息更新: [$buyChannel]")
        // Only the first update wins; later channel values are logged and ignored.
        if (buyChannelReceived.compareAndSet(false, true)) {
            // 不支持再更新
            this.progressCallback?.invoke(10)
            resultCallback?.invoke(true)
        }
    }

    override fun onStart() {
        registerBuyListener()
    }

    /**
     * Removes the listener first, then reports false unless an update has already reported true.
     */
    fun cancel() {
        unregisterBuyListener()
        if (!buyChannelReceived.get()) resultCallback?.invoke(false)
    }

    private fun registerBuyListener() {
        if (listenerRegistered.compareAndSet(false, true)) {
            Logger.debug(TAG, "添加买量回调监听")
            AbTests.AbSwitch.addBuyChannelListener(this)
        }
    }

    private fun unregisterBuyListener() {
        if (listenerRegistered.compareAndSet(true, false)) {
            Logger.debug(TAG, "移除买量回调监听")
            AbTests.AbSwitch.removeBuyChannelListener(this)
        }
    }

    companion object {
        private const val TAG = "SplashLogic_BuyChannel"
    }
}
