/*
 * Gives the step chart its x labels and its y maximum: dates counted back from the server clock,
 * and a maximum rounded to whole thousands.
 */
package com.alnoren.quizgame.shop.step

import com.alnoren.quizgame.common.util.ServerTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Axis setup for the 7-day step chart. */
object StepChartHelper {
    /** "MM/dd" of the last seven days, oldest first, ending today. */
    fun getXAxisLabels(): Array<String> {
        val format = SimpleDateFormat("MM/dd", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ServerTime.helper.getServerTimeMillis()
        // Starting six days back makes the seventh label land on today; Calendar.add rolls across
        // months and years.
        calendar.add(Calendar.DAY_OF_YEAR, -6)
        return Array(7) {
            // Each label is formatted before the day advances, so the first one is six days ago.
            format.format(calendar.time).also { calendar.add(Calendar.DAY_OF_YEAR, 1) }
        }
    }

    /** The largest count rounded up to a whole 1000, at least 1000, so ten grid steps stay round. */
    fun getAxisMaximum(maxValue: Long): Float = (maxOf(1L, (maxValue + 999) / 1000) * 1000).toFloat()
}
