package com.alnoren.quizgame.function.lottery

import com.alnoren.quizgame.utils.TimeUtil

/**
 * createTime is stamped at construction. The other times stay 0 until set.
 */
class LotteryRecord {
    var createTime = TimeUtil.currentTime()
    var cashTime = 0L
    var withdrawTime = 0L
    var amount = 0
    var prizeType: Int = 0
    var prizeIndex: Int = 0
}
