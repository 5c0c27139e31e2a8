// Stand-in for GroMore's (com.bytedance.msdk) splash ad (GMSplashAd and its listener): loads succeed; a shown ad
// fills its container with a placeholder, reports shown, then dismissed.
package com.bytedance.msdk.api.v2.ad.splash

import adstandin.AdPlaceholder
import android.view.ViewGroup

class GMSplashAd(private val adUnitId: String) {

    private var listener: GMSplashAdListener? = null

    fun loadAd(onLoaded: () -> Unit) = AdPlaceholder.post(onLoaded)

    fun setAdSplashListener(listener: GMSplashAdListener) {
        this.listener = listener
    }

    fun showAd(container: ViewGroup) {
        container.removeAllViews()
        AdPlaceholder.show(container, adUnitId, { listener?.onAdShow() }, { listener?.onAdClicked() }) {
            listener?.onAdDismiss()
        }
    }
}

interface GMSplashAdListener {
    fun onAdShow()

    fun onAdClicked()

    fun onAdDismiss()
}
