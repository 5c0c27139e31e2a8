/*
 * Remembers which rewarded-video guide is running as a type and position pair and shows its tip as
 * a toast. showGuideForAd starts a guide only when an ad is given, replacing any other. showGuide
 * repeats the tip only for that same pair, and resetGuide clears it. userId plays no part in the
 * matching.
 */
package com.alnoren.quizgame.guide

import com.alnoren.quizgame.common.ad.data.AdData
import com.alnoren.quizgame.livedata.showToastResource
import quizgame.app.R

/**
 * Tips shown over a rewarded video: one guide at a time, keyed by type and ad position, until
 * resetGuide.
 */
object GuideManager {

    private var active: Pair<Int, Int>? = null

    /** Starts the guide of [type] for the ad shown at [position]. */
    fun showGuideForAd(type: Int, position: Int, userId: String, adData: AdData?) {
        if (adData == null) return
        active = type to position
        showToastResource(R.string.watch_reward_ad_tips)
    }

    fun showGuideTips(position: Int, tips: Int, userId: String) {
        showToastResource(tips)
    }

    /** Shows the running guide's tip again; false when no guide of [type] runs at [position]. */
    fun showGuide(type: Int, position: Int, userId: String): Boolean {
        if (active != type to position) return false
        showToastResource(R.string.watch_reward_ad_tips)
        return true
    }

    fun resetGuide() {
        active = null
    }
}
