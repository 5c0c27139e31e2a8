package com.alnoren.quizgame.net.bean

import com.alnoren.quizgame.function.withdraw.WithdrawItem

/**
 * data: the withdraw options.
 */
class CashOutRuleResponseBean : BaseResponseBean<List<WithdrawItem>>()
