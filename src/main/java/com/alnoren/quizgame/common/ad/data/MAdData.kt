/*
 * Loads and shows ads through one SDK's GM classes. load creates the object, picks a reward,
 * splash, native/banner or full-screen loader by style, makes this object the ad's listener and
 * calls onLoaded once the ad arrives. The many listener callbacks funnel into onAdShow, onAdClick,
 * onAdDismiss and onRewardVerify, which call the bean's notify methods. The constructor is
 * private, so instances come only from load.
 */
package com.alnoren.quizgame.common.ad.data

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.alnoren.quizgame.common.ad.AdStyle
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener

/**
 * 聚合(GroMore)广告: the GroMore ad that shows this style; its events go to the bean.
 */
class MAdData private constructor(style: Int) : AdData(style), GMRewardedAdListener, GMInterstitialFullAdListener,
    GMSplashAdListener, GMNativeAdListener {

    /**
     * Only the field that matches the loaded style is set; the others stay null or empty.
     */
    private var rewardAd: GMRewardAd? = null
    private var fullAd: GMInterstitialFullAd? = null
    private var splashAd: GMSplashAd? = null
    /**
     * Filled only by the native/banner loader.
     */
    private var nativeAds: List<GMNativeAd> = emptyList()

    /** The first native ad (a GMNativeAd). */
    val nativeAd: Any? get() = nativeAds.firstOrNull()
    /**
     * The first ad's express view; null before a native load or when no ad came back.
     */
    val bannerView: View? get() = nativeAds.firstOrNull()?.expressView

    /**
     * These do nothing when the loaded style set a different field.
     */
    fun showRewardVideo(activity: Activity) = rewardAd?.showRewardAd(activity)
    fun showInterstitialFullScreen(activity: Activity) = fullAd?.showAd(activity)
    fun showSplash(container: NativeAdContainer) = splashAd?.showAd(container)

    /** Puts native ad [index] in [container]; [callback] hears when the user closes it. */
    fun showNative(activity: Activity, index: Int, container: NativeAdContainer, callback: GMDislikeCallback) {
        // index must be within the loaded ads, or this throws IndexOutOfBoundsException.
        val ad = nativeAds[index]
        ad.setDislikeCallback(activity, callback)
        (ad.expressView.parent as? ViewGroup)?.removeView(ad.expressView)
        // After the view leaves any earlier parent (a view can have only one parent), the
        // container is emptied so that it holds just this ad.
        container.removeAllViews()
        container.addView(ad.expressView)
        container.visibility = View.VISIBLE
    }

    /** A self-rendered ad's click and show, from AdShowUtil. */
    fun onAdClick(activity: Activity) = onAdClick()
    /**
     * The activity is not used; both calls go straight to the listener path.
     */
    fun onAdShow(activity: Activity) = onAdShow()

    /**
     * Every show and click callback, for every ad kind, ends in these two methods.
     */
    override fun onAdClick() { bean?.notifyClicked() }
    override fun onAdShow() { bean?.notifyShown() }
    override fun onAdClicked() = onAdClick()
    /**
     * Dismiss, rewarded close and full-screen close all end at notifyClosed.
     */
    override fun onAdDismiss() { bean?.notifyClosed() }
    override fun onRewardedAdShow() = onAdShow()
    override fun onRewardClick() = onAdClick()
    override fun onRewardVerify(amount: Float) { bean?.notifyRewarded(amount) }
    override fun onRewardedAdClosed() = onAdDismiss()
    override fun onInterstitialFullShow() = onAdShow()
    override fun onInterstitialFullClick() = onAdClick()
    override fun onInterstitialFullClosed() = onAdDismiss()

    companion object {
        /**
         * Loads a GroMore ad of [style] for [adUnitId]: a native or banner one [width] px wide (0: its container's),
         * a rewarded one paying [rewardAmount]. [onLoaded] runs on the main thread.
         */
        fun load(activity: Activity, adUnitId: String, style: Int, width: Int, rewardAmount: Float, onLoaded: (MAdData) -> Unit) {
            val data = MAdData(style)
            // Chosen by style, and width reaches only the native/banner loader; any other style,
            // such as INTERSTITIAL or FULL_SCREEN_VIDEO, loads a GMInterstitialFullAd.
            when (style) {
                AdStyle.REWARD_VIDEO -> data.rewardAd = GMRewardAd(adUnitId).apply {
                    // The listener is set before loadAd, so no event from the load is missed.
                    setRewardAdListener(data)
                    loadAd(rewardAmount) { onLoaded(data) }
                }
                AdStyle.SPLASH -> data.splashAd = GMSplashAd(adUnitId).apply {
                    setAdSplashListener(data)
                    loadAd { onLoaded(data) }
                }
                // Each returned ad gets this object as its listener before being stored, and
                // onLoaded runs after nativeAds is set, so nativeAd and bannerView are ready when
                // it runs.
                AdStyle.NATIVE, AdStyle.BANNER -> GMUnifiedNativeAd(activity, adUnitId).loadAd(width, 1) { ads ->
                    ads.forEach { it.setNativeAdListener(data) }
                    data.nativeAds = ads
                    onLoaded(data)
                }
                else -> data.fullAd = GMInterstitialFullAd(adUnitId).apply {
                    setAdInterstitialFullListener(data)
                    loadAd { onLoaded(data) }
                }
            }
        }
    }
}
