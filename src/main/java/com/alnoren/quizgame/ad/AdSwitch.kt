package com.alnoren.quizgame.ad

import com.alnoren.quizgame.common.pref.PrefManager

/**
 * 广告开关 of the layered ad config, 1 = on (the default), kept in prefs under the config's keys. Callers ask for
 * each switch under several names.
 */
object AdSwitch {

    private fun isOn(key: String) = PrefManager.getInstance().get(key, 1) == 1

    /** ad_splash_switch: splash ads. */
    fun isSwitchOn() = isOn("ad_splash_switch")

    fun isNativeAdEnabled() = isOn("ad_native_switch")
    fun isInfoFlowEnabled() = isNativeAdEnabled()
    fun isInfoFlowAdEnabled() = isNativeAdEnabled()

    /** Interstitials when a dialog opens. */
    fun isInterstitialEnabled() = isOn("ad_interstitial_switch")
    fun isInterstitialAdEnabled() = isInterstitialEnabled()
    fun isInterstitialOnShowEnabled() = isInterstitialEnabled()
    fun isPopupAdOnOpenEnabled() = isInterstitialEnabled()

    /** An ad when a dialog closes. */
    fun isCloseAdEnabled() = isOn("ad_close_switch")
    fun isAdOnCloseEnabled() = isCloseAdEnabled()

    /** That close ad is a full-screen video (else an interstitial). */
    fun isCloseFullScreenVideo() = isOn("ad_close_video_switch")
    fun isVideoAdOnClose() = isCloseFullScreenVideo()
}
