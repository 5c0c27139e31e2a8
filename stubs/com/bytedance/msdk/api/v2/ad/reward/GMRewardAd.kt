// Stand-in for GroMore's (com.bytedance.msdk) rewarded video (GMRewardAd, GMRewardedAdListener): loads succeed;
// a shown ad covers the activity with a placeholder, reports shown, then reward verified and closed.
package com.bytedance.msdk.api.v2.ad.reward

import adstandin.AdPlaceholder
import android.app.Activity

class GMRewardAd(private val adUnitId: String) {

    private var listener: GMRewardedAdListener? = null
    private var rewardAmount = 0f

    /** Loads a video that pays [rewardAmount]. */
    fun loadAd(rewardAmount: Float, onLoaded: () -> Unit) {
        this.rewardAmount = rewardAmount
        AdPlaceholder.post(onLoaded)
    }

    fun setRewardAdListener(listener: GMRewardedAdListener) {
        this.listener = listener
    }

    fun showRewardAd(activity: Activity) = AdPlaceholder.showFullScreen(activity, adUnitId,
        { listener?.onRewardedAdShow() }, { listener?.onRewardClick() }) {
        listener?.onRewardVerify(rewardAmount)
        listener?.onRewardedAdClosed()
    }
}

interface GMRewardedAdListener {
    fun onRewardedAdShow()

    fun onRewardClick()

    fun onRewardVerify(amount: Float)

    fun onRewardedAdClosed()
}
