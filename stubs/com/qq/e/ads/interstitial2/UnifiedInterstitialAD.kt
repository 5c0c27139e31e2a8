// Stand-in for Tencent GDT's (com.qq.e) interstitial (UnifiedInterstitialAD and its listener): a shown ad, as a popup
// or full screen, covers the activity with a placeholder, reports shown, then closed.
package com.qq.e.ads.interstitial2

import adstandin.AdPlaceholder
import android.app.Activity

class UnifiedInterstitialAD(private val posId: String) {

    var listener: UnifiedInterstitialADListener? = null

    /**
     * Shows without a prior load, whereas the GDT SDK needs loadAD to succeed first.
     */
    fun show(activity: Activity) = AdPlaceholder.showFullScreen(activity, posId,
        { listener?.onADShow() }, { listener?.onADClick() }) { listener?.onADClose() }

    fun showFullScreenAD(activity: Activity) = show(activity)
}

interface UnifiedInterstitialADListener {
    fun onADShow()

    fun onADClick()

    fun onADClose()
}
