/*
 * Uploads the offer's show, click and close events through Seq103OperationStatistic, each tagged
 * with its test group.
 */
package com.alnoren.quizgame.statistic

import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic

/** The new-user claim-again offer's events; tab carries the back-button test group. */
object StatsTracker {
    fun trackShow(backButton: Boolean) =
        Seq103OperationStatistic.uploadData(operationCode = "claim_again_show", tab = group(backButton))

    fun trackClick(obj: String, backButton: Boolean) =
        Seq103OperationStatistic.uploadData(operationCode = "claim_again_click", obj = obj, tab = group(backButton))

    fun trackClose(obj: String, backButton: Boolean) =
        Seq103OperationStatistic.uploadData(operationCode = "claim_again_close", obj = obj, tab = group(backButton))

    /**
     * Group 1 has the back button and group 2 does not; reports from all three events use this
     * same mapping.
     */
    private fun group(backButton: Boolean) = if (backButton) "1" else "2"
}
