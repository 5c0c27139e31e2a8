// Stand-in for Tencent GDT's (com.qq.e) splash ad and its listener: a shown ad fills its container with a
// placeholder, reports shown, then closed.
package com.qq.e.ads.splash

import adstandin.AdPlaceholder
import android.view.ViewGroup

class SplashAD(private val posId: String) {

    var listener: SplashADListener? = null

    /**
     * Shows with no fetchAdOnly first, which GDT's SplashAD requires.
     */
    fun showAd(container: ViewGroup) {
        container.removeAllViews()
        AdPlaceholder.show(container, posId, { listener?.onADShow() }, { listener?.onADClick() }) { listener?.onADClose() }
    }
}

interface SplashADListener {
    fun onADShow()

    fun onADClick()

    fun onADClose()
}
