/*
 * Divides by scaledDensity: 30 px at a scaledDensity of 3 is 10 sp.
 */
package com.alnoren.quizgame.common.util

import android.content.res.Resources

object SizeUtils {
    /** Pixels to scaled pixels with the system's font scale. */
    fun px2sp(px: Float): Float = px / Resources.getSystem().displayMetrics.scaledDensity
}
