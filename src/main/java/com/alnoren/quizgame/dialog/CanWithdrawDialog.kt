/*
 * Defines a dialog that can be closed with back and that reports a withdrawalreminder_show event
 * to the operation statistics each time onShow runs.
 */
package com.alnoren.quizgame.dialog

import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic

/**
 * 可提现弹窗
 */
class CanWithdrawDialog protected constructor() : BaseDialog<CanWithdrawDialog>(null, null) {

    override fun canDismissOnBack() = true

    override fun onShow() {
        super.onShow()
        Seq103OperationStatistic.uploadData(
            operationCode = "withdrawalreminder_show"
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
