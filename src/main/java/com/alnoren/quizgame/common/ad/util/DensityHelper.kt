/*
 * Converts dp to whole pixels: 10 dp at density 2.75 is 27.5, and adding 0.5 before truncating
 * gives 28.
 */
package com.alnoren.quizgame.common.ad.util

import android.content.Context

object DensityHelper {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
