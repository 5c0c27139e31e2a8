/*
 * Base of each network's ad wrapper: style is fixed at construction, and bean stays null until
 * AdBean.setData sets it, so events that arrive before then are dropped.
 */
package com.alnoren.quizgame.common.ad.data

import com.alnoren.quizgame.common.ad.AdBean

/**
 * A loaded ad of one network and one style (AdStyle); its events go to the bean it was loaded for.
 */
abstract class AdData(val style: Int) {
    var bean: AdBean? = null
}
