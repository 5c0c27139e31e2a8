// Stand-in for GroMore's (com.bytedance.msdk) interstitial / full-screen video ad (GMInterstitialFullAd and its
// listener): loads succeed; a shown ad covers the activity with a placeholder, reports shown, then closed.
package com.bytedance.msdk.api.v2.ad.interstitialFull

import adstandin.AdPlaceholder
import android.app.Activity

class GMInterstitialFullAd(private val adUnitId: String) {

    private var listener: GMInterstitialFullAdListener? = null

    fun loadAd(onLoaded: () -> Unit) = AdPlaceholder.post(onLoaded)

    fun setAdInterstitialFullListener(listener: GMInterstitialFullAdListener) {
        this.listener = listener
    }

    fun showAd(activity: Activity) = AdPlaceholder.showFullScreen(activity, adUnitId,
        { listener?.onInterstitialFullShow() }, { listener?.onInterstitialFullClick() }) {
        listener?.onInterstitialFullClosed()
    }
}

interface GMInterstitialFullAdListener {
    fun onInterstitialFullShow()

    fun onInterstitialFullClick()

    fun onInterstitialFullClosed()
}
