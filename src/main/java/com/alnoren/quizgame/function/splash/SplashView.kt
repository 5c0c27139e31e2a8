/*
 * A FrameLayout that wraps one full-size NativeAdContainer where a splash ad is rendered. showAd
 * remembers the ad as current and listens for its close. finish clears current and runs the
 * callback, whether it is reached by that close, by handleBack, or at once when the ad data is not
 * an MAdData.
 */
package com.alnoren.quizgame.function.splash

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.data.MAdData
import com.alnoren.quizgame.common.ad.view.NativeAdContainer

/** Shows one splash ad; the finish callback runs once the ad is closed or skipped with back. */
class SplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val container = NativeAdContainer(context).also {
        addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
    private var onFinish: (() -> Unit)? = null
    private var current: AdBean? = null

    fun setOnDialogFinish(callback: () -> Unit) {
        onFinish = callback
    }

    fun showAd(activity: Activity, adBean: AdBean) {
        val data = adBean.data as? MAdData ?: return finish()
        current = adBean
        adBean.addListener(object : AdBean.AdListenerAdapter() {
            override fun onAdClosed() {
                // The identity check stops a close from an earlier ad, whose listener is still
                // attached, from ending a later one.
                if (current === adBean) finish()
            }
        })
        data.showSplash(container)
    }

    fun handleBack() {
        // With no current ad this does nothing, so one ad can never fire the callback twice.
        if (current != null) {
            container.removeAllViews()
            finish()
        }
    }

    private fun finish() {
        current = null
        onFinish?.invoke()
    }
}
