/*
 * Wraps a LotteryRecord as a Ticket whose state is derived from the record's timestamps and a
 * fixed validity window. A ticket counts as cashed or withdrawn once the matching time is
 * non-zero, and stays active while TimeUtil.isExpired says that time is within validityMillis.
 * addAmount and tryWithdraw act only when no withdrawal is active: they stamp the withdraw time
 * and pass the ticket to LevelLotteryManager.consumeData.
 */
package com.alnoren.quizgame.function.lottery

import com.alnoren.quizgame.utils.TimeUtil

class LotteryTicket(val bean: LotteryRecord) : Ticket {

    companion object {
        /**
         * 3 * 60 * 1000 = 180000 ms, which is three minutes.
         */
        private const val VALIDITY_MILLIS = 3 * 60 * 1000L
    }

    private val strategy: Ticket.Strategy = Ticket.Strategy.Default

    val isCashed: Boolean
        get() = bean.cashTime > 0

    val isCashExpired: Boolean
        get() = TimeUtil.isExpired(bean.cashTime, validityMillis)

    val isCashValid: Boolean
        get() = isCashed && !isCashExpired

    override val isWithdrawn: Boolean
        get() = bean.withdrawTime > 0

    val isWithdrawExpired: Boolean
        get() = TimeUtil.isExpired(bean.withdrawTime, validityMillis)

    override val isWithdrawActive: Boolean
        get() = isWithdrawn && !isWithdrawExpired

    override val validityMillis: Long
        get() = VALIDITY_MILLIS

    val withdrawDeadline: Long
        get() = if (isWithdrawActive) {
            val base = bean.withdrawTime + validityMillis
            TimeUtil.toDeadline(base)
        } else {
            0L
        }

    val amount: Int
        get() = bean.amount

    override fun addAmount(amount: Float): Boolean {
        return if (!isWithdrawActive) {
            // toInt truncates, so a value of 1.99 is stored as 1.
            bean.amount = amount.toInt()
            bean.withdrawTime = TimeUtil.currentTime()
            LevelLotteryManager.consumeData(this, true)
            true
        } else {
            false
        }
    }

    override fun tryWithdraw(): Boolean {
        return if (!isWithdrawActive) {
            bean.withdrawTime = TimeUtil.currentTime()
            LevelLotteryManager.consumeData(this, false)
            true
        } else {
            false
        }
    }
}
