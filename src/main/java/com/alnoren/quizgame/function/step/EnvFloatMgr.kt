/*
 * Keeps a row of floating envelope views in step with the bonus rule's float window configs and
 * each view's last-taken time in preferences. refresh works out which views are due, sets their
 * coin labels and enabled state, and publishes how many are due. It then reschedules itself every
 * 30 seconds until the fragment's view is destroyed. Tapping opens a FloatEnvelopeDialog; only a
 * taken envelope stores its time and pays through NetProfitViewModel, and a refresh follows either
 * way.
 */
package com.alnoren.quizgame.function.step

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.dialog.FloatEnvelopeDialog
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.step.view.FloatEnvelopeView
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain

/**
 * The floating envelopes: view i follows the server's float window config i (keyA: minutes between
 * two envelopes, keyB: coins). An envelope shows once its minutes have passed since it was last taken.
 */
class EnvFloatMgr(private val fragment: BaseAppFragment, private val views: Array<FloatEnvelopeView>) {

    /**
     * Every view starts allowed; updateOpenState can hold one back even when its time has come.
     */
    private val opened = BooleanArray(views.size) { true }
    private val unreceivedCount = MutableLiveData(0)
    /**
     * A single Runnable instance, so removeFromMain can cancel the pending refresh before a new
     * one is posted.
     */
    private val tick = Runnable { refresh() }

    init {
        views.forEachIndexed { i, view -> view.setOnClickListener { receive(i) } }
        // Removing the tick on ON_DESTROY ends the 30-second loop together with the fragment's
        // view.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) removeFromMain(tick)
        })
    }

    fun start() = refresh()

    fun getUnreceivedCount(): LiveData<Int> = unreceivedCount

    /** Lets view [index] show (or not) when its envelope is due. */
    fun updateOpenState(index: Int, open: Boolean) {
        opened[index] = open
        refresh()
    }

    /** Opens the first due envelope; false when none is due. */
    fun tryReceive(): Boolean {
        // Relies on enabled states from the last refresh, which may lag the clock by up to 30
        // seconds.
        val index = views.indices.firstOrNull { views[it].isEnable() } ?: return false
        receive(index)
        return true
    }

    /** Minutes until the next envelope is due (0 when one is due or none is set). */
    fun getMinCanReceiveTime(): Long {
        val now = ServerTime.helper.getServerTimeMillis()
        // Example: a 30-minute interval taken 20.5 minutes ago leaves 570000 ms, rounded up to 10
        // minutes. A view never taken (stored time 0) gives a large negative value, which is
        // clamped to 0.
        return views.indices.mapNotNull { i -> config(i)?.let { (last(i) + it.first * 60_000L - now) } }
            .minOrNull()?.coerceAtLeast(0)?.let { (it + 59_999) / 60_000 } ?: 0
    }

    private fun refresh() {
        removeFromMain(tick)
        val now = ServerTime.helper.getServerTimeMillis()
        var count = 0
        views.forEachIndexed { i, view ->
            val config = config(i)
            // With no stored time, last is 0, so a configured and open envelope is due at once.
            val due = config != null && opened[i] && now - last(i) >= config.first * 60_000L
            if (config != null) view.setRewardValue(config.second)
            view.setEnable(due)
            if (due) count++
        }
        // The value is set only when it changes, so observers are not woken every 30 seconds.
        if (unreceivedCount.value != count) unreceivedCount.value = count
        postRunnableDelayed(30_000, tick)
    }

    private fun receive(index: Int) {
        val activity = fragment.activity ?: return
        val coins = config(index)?.second ?: return
        FloatEnvelopeDialog(activity, fragment.getEntrance(), false, null) { gold, taken ->
            if (taken) {
                // The time is stored only on taking, so an envelope that is dismissed stays due.
                PrefManager.getInstance().put(key(index), ServerTime.helper.getServerTimeMillis())
                // gold scales the configured coins: 20 times 1.5 pays 30, while 20 times 0.04
                // truncates to 0 and pays nothing.
                val coin = (coins * gold).toInt()
                if (coin > 0) {
                    AppViewModelProvider.getProvider()[NetProfitViewModel::class.java].addCoins(coin, "悬浮红包", 4)
                }
            }
            refresh()
        }.show()
    }

    /** Minutes and coins of envelope [index], null without a config. */
    private fun config(index: Int): Pair<Long, Int>? {
        val config = EnvelopeRules.getBonusRule().value?.floatWindowConfigsList?.getOrNull(index) ?: return null
        // A missing or unreadable key gives null; the view is then never due and keeps its old
        // reward label.
        return Pair(config.keyA?.toLongOrNull() ?: return null, config.keyB?.toIntOrNull() ?: return null)
    }

    private fun last(index: Int) = PrefManager.getInstance().get(key(index), 0L)

    private fun key(index: Int) = "key_float_envelope_time_$index"
}
