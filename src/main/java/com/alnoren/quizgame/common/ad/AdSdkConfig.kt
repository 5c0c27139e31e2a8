/*
 * Builds the ad SDK configurations from app resources and a single on/off decision. isAdEnabled is
 * true when the AB switch is on or the channel counts as special, and that result picks the
 * download network types for both the direct SDK config and the mediation Pangle option. Each call
 * re-evaluates the decision and builds a fresh config, and QuizAppState must already be
 * initialized.
 */
package com.alnoren.quizgame.common.ad

import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMPangleOption
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.abtest.AbTests
import com.alnoren.quizgame.common.util.AppUtils
import quizgame.common.R

object AdSdkConfig {

    fun isAdEnabled() = AbTests.AbSwitch.isSwitchOn() || AppUtils.isSpecialChannel(QuizAppState.getContext())

    /**
     * @return 穿山甲配置中允许直接下载的网络类型
     */
    fun getDirectDownloadNetworkTypes(): IntArray {
        return if (isAdEnabled()) {
            // When ads are off, only the single value 0 is passed instead of this five-entry list.
            intArrayOf(4, 5, 3, 2, 1)
        } else {
            intArrayOf(0)
        }
    }

    /**
     * @return 聚合配置中穿山甲选项允许直接下载的网络类型
     */
    fun getDownloadNetworkTypes(): IntArray {
        // Gives the same result as getDirectDownloadNetworkTypes but is kept separate for the
        // mediation option.
        return if (isAdEnabled()) {
            intArrayOf(4, 5, 3, 2, 1)
        } else {
            intArrayOf(0)
        }
    }

    /**
     * @return 穿山甲广告构建时使用的配置信息
     */
    fun getTtAdConfig(): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(QuizAppState.getContext().resources.getString(R.string.diff_tt_ad_app_id))
            .useTextureView(true)
            .appName(QuizAppState.getContext().resources?.getString(R.string.app_name))
            .titleBarTheme(1)
            .allowShowNotify(true)
            .allowShowPageWhenScreenLock(true)
            .debug(false)
            .directDownloadNetworkType(*getDirectDownloadNetworkTypes())
            .supportMultiProcess(true)
            .build()
    }

    /**
     * @return 聚合广告构建时使用的配置信息
     */
    fun getGmAdConfig(): GMAdConfig {
        // The Pangle option is built first so that its download types, chosen by the same
        // condition, are embedded in the mediation config.
        val pangleOption = GMPangleOption.Builder()
        pangleOption.setIsPaid(false)
        pangleOption.setIsUseTextureView(true)
        pangleOption.setTitleBarTheme(1)
        pangleOption.setAllowShowNotify(true)
        pangleOption.setAllowShowPageWhenScreenLock(true)
        pangleOption.setDirectDownloadNetworkType(*getDownloadNetworkTypes())
        return GMAdConfig.Builder()
            .setAppId(QuizAppState.getContext().resources.getString(R.string.diff_tt_ad_app_id))
            .setAppName(QuizAppState.getContext().resources?.getString(R.string.app_name))
            .setOpenAdnTest(false)
            .setPangleOption(pangleOption.build())
            .setDebug(false)
            .build()
    }
}
