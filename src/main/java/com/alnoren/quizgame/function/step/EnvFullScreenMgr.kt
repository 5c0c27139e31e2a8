/*
 * Schedules one full-screen envelope per server day, 5 seconds after start or resume, and cancels
 * the pending popup on pause and release. The day is written when the dialog is shown, not when it
 * is taken, so dismissing it still uses up the day. A taken one pays the step rule's coins scaled
 * by gold.
 */
package com.alnoren.quizgame.function.step

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.dialog.FloatEnvelopeDialog
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain

/**
 * The full-screen envelope: once a day, a few seconds after the step page shows, it pops up and
 * pays the step rule's coins times the video's reward.
 */
class EnvFullScreenMgr(private val fragment: BaseAppFragment) {

    private var started = false
    private val popup = Runnable { show() }

    fun start() {
        started = true
        resume()
    }

    fun resume() {
        if (started && !shownToday()) {
            // Removing first keeps repeated resume calls from queuing two popups.
            removeFromMain(popup)
            postRunnableDelayed(5000, popup)
        }
    }

    fun pause() = removeFromMain(popup)

    fun release() {
        started = false
        pause()
    }

    private fun show() {
        val activity = fragment.activity ?: return
        // Checked again when the delay fires, since by then the fragment may be hidden, the
        // activity finishing or the day already used.
        if (activity.isFinishing || fragment.isHidden || shownToday()) return
        PrefManager.getInstance().put(KEY_DAY, today())
        FloatEnvelopeDialog(activity, fragment.getEntrance(), true, null) { gold, taken ->
            val coin = (EnvelopeRules.getRuleCoin(0f) * gold).toInt()
            if (taken && coin > 0) {
                AppViewModelProvider.getProvider()[NetProfitViewModel::class.java].addCoins(coin, "全屏红包", 4)
            }
        }.show()
    }

    private fun shownToday() = PrefManager.getInstance().get(KEY_DAY, 0L) == today()

    private fun today() = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())

    companion object {
        private const val KEY_DAY = "key_full_screen_envelope_day"
    }
}
