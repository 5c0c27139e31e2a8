/*
 * Drives the splash ads as a queue of positions that onStart fills, AdLoader loads and showNext
 * drains. showNext acts only after showAd, with nothing on screen and before ready. It takes the
 * first position, waits if that ad is not loaded yet, and otherwise shows it with the skip view
 * visible. Load failures, closes, back presses and the timeout each shrink the queue or clear
 * current, then call showNext again. finish runs once, when the queue runs dry or ads are off.
 */
package com.alnoren.quizgame.function.splash.logic

import android.view.View
import androidx.activity.ComponentActivity
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.data.MAdData
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.util.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.AdLoadConfigBean
import quizgame.app.R

/**
 * The splash ads: ad 25 in the primary container, then ad 26 (when the ad-load AB config 1161
 * enables it) in the secondary one, each once showAd has been called and it is loaded. Ready once
 * they are closed or skipped, or ads are off, or the timeout gave up on them; the callback then runs.
 */
internal class NativeAdController(
    private val activity: ComponentActivity,
    private val viewProvider: ViewProvider,
    onFinish: () -> Unit
) : SplashLogicBase<Unit>(null, { onFinish() }) {

    interface ViewProvider {
        fun primaryContainer(): NativeAdContainer?
        fun secondaryContainer(): NativeAdContainer?
    }

    /** The positions still to show, in order. */
    private val positions = mutableListOf<Int>()
    // Stops a second onStart from queuing positions and adding observers twice.
    private var started = false
    private var showRequested = false
    private var current: AdBean? = null
    // Set only by finish; after that, showNext and finish both return at once.
    private var ready = false

    fun isReady() = ready

    fun isShowing() = current != null

    override fun onStart() {
        if (started) return
        started = true
        if (!QuizAppState.getFacade().isAdEnabled() || !AdSwitch.isSwitchOn()) {
            finish()
            return
        }
        positions += PRIMARY
        if ((ConfigManager.getInstance().getConfigBean(1161, false) as AdLoadConfigBean).isAbEnabled()) {
            positions += SECONDARY
        }
        val width = ScreenUtils.getScreenWidth()
        // Loops over a copy because observe can deliver a stored state right away, and that
        // callback removes entries from positions.
        for (position in positions.toList()) {
            AdLoader.loadAd(activity, position) { it.setWidth(width) }
            AdLoader.getAdLiveData(position).observe(activity) { state ->
                if (state.data is AdLoadState.Failure) positions.remove(position)
                showNext()
            }
        }
    }

    /** The splash may show its ads from now on. */
    fun showAd() {
        showRequested = true
        showNext()
    }

    fun onTimeout() {
        // After the queue is cleared, the ad on screen (if any) is the last; its close reaches
        // showNext, which finds the queue empty and finishes.
        positions.clear()
        if (current == null) finish()
    }

    /** Back or skip closes the ad on show; otherwise it does nothing. */
    fun onBackPressed() {
        if (current != null) {
            (if (current?.position == PRIMARY) viewProvider.primaryContainer() else viewProvider.secondaryContainer())
                ?.removeAllViews()
            current = null
            showNext()
        }
    }

    private fun showNext() {
        if (!showRequested || current != null || ready) return
        // An empty queue ends the flow. An unloaded first ad returns without being removed, so the
        // next load event retries it and the order is kept.
        val position = positions.firstOrNull() ?: return finish()
        val bean = AdLoader.getAd(position) ?: return
        positions.remove(position)
        val data = bean.data as? MAdData
        val container = if (position == PRIMARY) viewProvider.primaryContainer() else viewProvider.secondaryContainer()
        // A position with no MAdData or no container is dropped, and the next one is tried
        // recursively.
        if (data == null || container == null) return showNext()
        bean.addListener(object : AdBean.AdListenerAdapter() {
            override fun onAdClosed() {
                // Ignores the close of an ad that onBackPressed has already skipped.
                if (current === bean) {
                    current = null
                    showNext()
                }
            }
        })
        current = bean
        activity.findViewById<View>(R.id.tv_skip)?.visibility = View.VISIBLE
        data.showSplash(container)
    }

    private fun finish() {
        if (ready) return
        ready = true
        activity.findViewById<View>(R.id.tv_skip)?.visibility = View.GONE
        resultCallback?.invoke(Unit)
    }

    companion object {
        private const val PRIMARY = 25
        private const val SECONDARY = 26
    }
}
