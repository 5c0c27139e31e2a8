/*
 * A single predicate over a TTAdData; each implementation decides from the ad whether it passes.
 */
package com.alnoren.quizgame.common.ad.filter

import com.alnoren.quizgame.common.ad.data.TTAdData

/**
 * Decides whether a Pangle ad is marked as filtered when shown.
 */
interface AdFilter {
    fun accept(adData: TTAdData): Boolean
}
