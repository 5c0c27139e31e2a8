// Stand-in for Pangle's (com.bytedance.sdk.openadsdk) loaded ads: TTNativeExpressAd (banner, interstitial, native and
// splash express ads), TTRewardVideoAd and TTFullScreenVideoAd with their listeners. The creative is a placeholder;
// a shown ad reports shown (a rewarded one then reward verified) and closed.
package com.bytedance.sdk.openadsdk

import adstandin.AdPlaceholder
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class TTNativeExpressAd(context: Context, private val adUnitId: String) {

    private var listener: ExpressAdInteractionListener? = null
    private var dislike: TTAdDislike.DislikeInteractionCallback? = null

    /** Empty until render(); a long press on the rendered ad reports a dislike. */
    val expressAdView: ViewGroup = FrameLayout(context)

    fun setExpressInteractionListener(listener: ExpressAdInteractionListener) {
        this.listener = listener
    }

    /**
     * This stub ignores the activity, which the SDK uses to show its dislike dialog.
     */
    fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {
        dislike = callback
    }

    init {
        expressAdView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                listener?.onAdShow()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /**
     * This stub fills the view at once and reports no render result, while the SDK renders
     * asynchronously and reports success or failure to its listener.
     */
    fun render() {
        expressAdView.removeAllViews()
        expressAdView.addView(AdPlaceholder.view(expressAdView.context, adUnitId).apply {
            setOnClickListener { listener?.onAdClicked() }
            setOnLongClickListener { dislike?.onSelected(0, "closed", false); true }
        })
    }

    /** Shows the ad as an interstitial over [activity]. */
    fun showInteractionExpressAd(activity: Activity) = AdPlaceholder.showFullScreen(activity, adUnitId,
        { listener?.onAdShow() }, { listener?.onAdClicked() }) { listener?.onAdDismiss() }

    interface ExpressAdInteractionListener {
        fun onAdShow()

        fun onAdClicked()

        fun onAdDismiss()
    }
}

class TTRewardVideoAd(private val adUnitId: String, private val rewardAmount: Float) {

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) = AdPlaceholder.showFullScreen(activity, adUnitId,
        { listener?.onAdShow() }, { listener?.onAdVideoBarClick() }) {
        listener?.onRewardVerify(rewardAmount)
        listener?.onAdClose()
    }

    interface RewardAdInteractionListener {
        fun onAdShow()

        fun onAdVideoBarClick()

        fun onRewardVerify(amount: Float)

        fun onAdClose()
    }
}

class TTFullScreenVideoAd(private val adUnitId: String) {

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) = AdPlaceholder.showFullScreen(activity, adUnitId,
        { listener?.onAdShow() }, { listener?.onAdVideoBarClick() }) { listener?.onAdClose() }

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()

        fun onAdVideoBarClick()

        fun onAdClose()
    }
}
