// Stand-in for Tencent GDT's (com.qq.e) rewarded video and its listener: a shown ad covers its activity with a
// placeholder, reports shown, then reward and closed.
package com.qq.e.ads.rewardvideo

import adstandin.AdPlaceholder
import android.app.Activity

class RewardVideoAD(private val activity: Activity, private val posId: String, private val rewardAmount: Float) {

    var listener: RewardVideoADListener? = null

    /**
     * Shows at once with no loadAD first, which GDT's RewardVideoAD requires.
     */
    fun showAD() = AdPlaceholder.showFullScreen(activity, posId, { listener?.onADShow() }, { listener?.onADClick() }) {
        listener?.onReward(rewardAmount)
        listener?.onADClose()
    }
}

interface RewardVideoADListener {
    fun onADShow()

    fun onADClick()

    fun onReward(amount: Float)

    fun onADClose()
}
