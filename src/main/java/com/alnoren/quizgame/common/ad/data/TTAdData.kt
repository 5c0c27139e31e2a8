/*
 * Wraps one SDK's express, rewarded and full-screen video ads. The init block registers this
 * object as listener on each ad, so show, click, reward and close are forwarded to the bean.
 * Express ads are indexed by slot: createBannerView and renderView use the first slot, and showAd
 * takes any index below slotCount.
 */
package com.alnoren.quizgame.common.ad.data

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * 穿山甲广告: express ads (banner, interstitial, native, splash; one per slot) or a rewarded / full-screen video.
 * Its events go to the bean.
 */
class TTAdData(
    style: Int,
    private val expressAds: List<TTNativeExpressAd> = emptyList(),
    private val rewardVideo: TTRewardVideoAd? = null,
    private val fullScreenVideo: TTFullScreenVideoAd? = null
) : AdData(style), TTNativeExpressAd.ExpressAdInteractionListener, TTRewardVideoAd.RewardAdInteractionListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    /**
     * Starts false and is changed only from outside this class.
     */
    var isFiltered = false
    /**
     * The number of express ads; showAd's index runs from 0 to slotCount minus 1.
     */
    val slotCount get() = expressAds.size

    init {
        // Every express ad shares this listener, so the events of any slot reach the same bean.
        expressAds.forEach { it.setExpressInteractionListener(this) }
        rewardVideo?.setRewardAdInteractionListener(this)
        fullScreenVideo?.setFullScreenVideoAdInteractionListener(this)
    }

    fun showRewardVideo(activity: Activity, scene: String?) = rewardVideo?.showRewardVideoAd(activity)
    /**
     * Shows the full-screen video, or nothing when none was loaded.
     */
    fun showInterstitial(activity: Activity, scene: String?) = fullScreenVideo?.showFullScreenVideoAd(activity)

    /** The first express ad as a banner at least [width] px wide. */
    fun createBannerView(width: Int): View = expressAds[0].run {
        // Rendered before the view is read. minimumWidth is only a floor, so an ad that renders
        // wider keeps its width.
        render()
        expressAdView.minimumWidth = width
        expressAdView
    }

    /** Express ad [index]: in [container], or as an interstitial over [activity] without one. */
    fun showAd(activity: Activity, index: Int, container: NativeAdContainer?, callback: TTAdDislike.DislikeInteractionCallback) {
        // index must be below slotCount.
        val ad = expressAds[index]
        ad.setDislikeCallback(activity, callback)
        ad.render()
        // Without a container the ad shows as an interstitial over the activity; with one, its
        // view is added to the container.
        if (container == null) {
            ad.showInteractionExpressAd(activity)
        } else {
            container.addView(ad.expressAdView)
        }
    }

    /** The first express ad rendered as wide as [container] (or wrapped) and as tall as its content (or it). */
    fun renderView(activity: Activity, container: NativeAdContainer, isFullWidth: Boolean, isAutoHeight: Boolean, scene: String?): View =
        expressAds[0].run {
            render()
            // For example, isFullWidth true with isAutoHeight true gives MATCH_PARENT width and
            // WRAP_CONTENT height.
            expressAdView.layoutParams = ViewGroup.LayoutParams(
                if (isFullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (isAutoHeight) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            )
            expressAdView
        }

    override fun onAdShow() { bean?.notifyShown() }
    override fun onAdClicked() { bean?.notifyClicked() }
    /**
     * A click on the video bar counts as an ad click.
     */
    override fun onAdVideoBarClick() = onAdClicked()
    override fun onRewardVerify(amount: Float) { bean?.notifyRewarded(amount) }
    override fun onAdClose() { bean?.notifyClosed() }
    /**
     * Dismiss and close both reach notifyClosed.
     */
    override fun onAdDismiss() = onAdClose()
}
