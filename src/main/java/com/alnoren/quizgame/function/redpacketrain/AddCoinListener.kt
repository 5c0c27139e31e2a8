/*
 * Logs popup event 3 when the add-coin dialog is confirmed; cancelling does nothing.
 */
package com.alnoren.quizgame.function.redpacketrain

import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.statistic.AnalyticsEvents

class AddCoinListener : AddCoinDialog.Callback {

    override fun onConfirm() {
        AnalyticsEvents.trackRainPopupShow(3)
    }

    override fun onCancel() {

    }
}
