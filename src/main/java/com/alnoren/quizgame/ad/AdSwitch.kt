/*
 * Reads the ad on/off switches from PrefManager. Each switch is an int, only 1 counts as on, and a
 * missing key reads as 1, so ads default to on.
 */
package com.alnoren.quizgame.ad

import com.alnoren.quizgame.common.pref.PrefManager

/**
 * 广告开关 of the layered ad config, 1 = on (the default), kept in prefs under the config's keys.
 */
object AdSwitch {

    /**
     * Any other stored value, such as 0 or 2, reads as off.
     */
    private fun isOn(key: String) = PrefManager.getInstance().get(key, 1) == 1

    /** ad_splash_switch: splash ads. */
    fun isSwitchOn() = isOn("ad_splash_switch")

    /**
     * ad_native_switch: native ads.
     */
    fun isNativeAdEnabled() = isOn("ad_native_switch")

    /** Interstitials when a dialog opens. */
    fun isInterstitialEnabled() = isOn("ad_interstitial_switch")

    /** An ad when a dialog closes. */
    fun isCloseAdEnabled() = isOn("ad_close_switch")

    /** That close ad is a full-screen video (else an interstitial). */
    fun isCloseFullScreenVideo() = isOn("ad_close_video_switch")
}
