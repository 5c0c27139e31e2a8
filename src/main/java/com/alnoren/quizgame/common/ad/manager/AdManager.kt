/*
 * A single, lazily built instance that hands the Pangle and GroMore SDKs their configs in init and
 * passes clearAds straight through to AdLoader.clearShown.
 */
package com.alnoren.quizgame.common.ad.manager

import android.content.Context
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdSdkConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 广告管理: starts the ad networks and keeps the loader's cache free of spent ads.
 */
class AdManager private constructor() {

    /** Initialises Pangle and GroMore with the app's configs. */
    fun init(context: Context) {
        // TTAdSdk is set up first, then GroMore's mediation SDK, each with its own config from
        // AdSdkConfig.
        TTAdSdk.init(context, AdSdkConfig.getTtAdConfig())
        GMMediationAdSdk.initialize(context, AdSdkConfig.getGmAdConfig())
    }

    /** Drops the ads already shown, all but [position]'s when given. */
    fun clearAds(position: Int?) = AdLoader.clearShown(position)

    companion object {
        val instance by lazy { AdManager() }
    }
}
