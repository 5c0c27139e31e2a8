/*
 * Declares a lottery ticket's withdrawal state, its time-limited window and the two calls that are
 * refused while that window is active.
 */
package com.alnoren.quizgame.function.lottery

/**
 * A lottery chance whose withdrawal stays active for validityMillis.
 */
interface Ticket {
    val isWithdrawn: Boolean
    val isWithdrawActive: Boolean
    val validityMillis: Long

    /** Sets the cash-out amount; false while a withdrawal is still active. */
    fun addAmount(amount: Float): Boolean

    /** Starts the withdrawal window; false while one is still active. */
    fun tryWithdraw(): Boolean

    /**
     * Strategy declares no members; Default is its single shared instance.
     */
    interface Strategy {
        object Default : Strategy
    }
}
