/*
 * Int constants rather than an enum, so they pass straight through as AdData.style; MAdData
 * chooses its loader by these values.
 */
package com.alnoren.quizgame.common.ad

/**
 * 广告样式, the ad server's show types (6 self-render and 12 express video are used as plain numbers).
 */
object AdStyle {
    const val BANNER = 1
    const val INTERSTITIAL = 2
    const val NATIVE = 3
    const val REWARD_VIDEO = 4
    const val FULL_SCREEN_VIDEO = 7
    const val SPLASH = 8
    const val INTERSTITIAL_FULL = 13
}
