/*
 * Handles the follow-up reward dialog: confirming only logs the popup event with code 2, and
 * cancelling does nothing.
 */
package com.alnoren.quizgame.function.flopcard

import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.dialog.AddCoinDialog

internal class DoubleRewardListener : AddCoinDialog.Callback {
    override fun onConfirm() {
        AnalyticsEvents.trackDrawPopupShow(2)
    }

    override fun onCancel() {
        // no-op
    }
}
