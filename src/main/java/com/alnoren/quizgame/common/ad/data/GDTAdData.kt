/*
 * Wraps the ad objects of one SDK; only the objects passed in are used, and each show method does
 * nothing when its object is missing. The init block makes this object their listener, so show,
 * click, reward and close reach the bean through its notify methods.
 */
package com.alnoren.quizgame.common.ad.data

import android.app.Activity
import android.view.View
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener

/**
 * 广点通广告: express views (native, self-render), or a rewarded video, splash or interstitial. Its events go to the
 * bean.
 */
class GDTAdData(
    style: Int,
    val expressViews: List<NativeExpressADView> = emptyList(),
    private val rewardVideo: RewardVideoAD? = null,
    private val splash: SplashAD? = null,
    private val interstitial: UnifiedInterstitialAD? = null
) : AdData(style), RewardVideoADListener, SplashADListener, UnifiedInterstitialADListener {

    /** The self-rendered ad's view. */
    val adView: View get() = expressViews[0].apply { render() }

    init {
        // Registered at construction, so the events of an ad shown later go to this object's bean.
        rewardVideo?.listener = this
        splash?.listener = this
        interstitial?.listener = this
    }

    /**
     * Each show method returns null when the matching ad is absent.
     */
    fun showRewardVideo() = rewardVideo?.showAD()
    fun showSplash(container: NativeAdContainer) = splash?.showAd(container)
    fun showInterstitial(activity: Activity) = interstitial?.show(activity)
    fun showExpressAd(activity: Activity) = interstitial?.showFullScreenAD(activity)

    override fun onADShow() { bean?.notifyShown() }
    override fun onADClick() { bean?.notifyClicked() }
    /**
     * The amount is stored on the bean, where getRewardAmount returns it.
     */
    override fun onReward(amount: Float) { bean?.notifyRewarded(amount) }
    override fun onADClose() { bean?.notifyClosed() }
}
