/*
 * Confirming the first reward dialog flips a card through FlopCardManager and logs the popup event
 * with code 1; cancelling does nothing.
 */
package com.alnoren.quizgame.function.flopcard

import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.dialog.AddCoinDialog

internal class CoinDialogListener : AddCoinDialog.Callback {
    override fun onConfirm() {
        FlopCardManager.flipCard()
        AnalyticsEvents.trackDrawPopupShow(1)
    }

    override fun onCancel() {
        // no-op
    }
}
