/*
 * Wraps the server clock for expiry checks and countdowns; expiry is inclusive, so a start of 1000
 * with a validity of 500 expires at 1500.
 */
package com.alnoren.quizgame.utils

import com.alnoren.quizgame.common.util.ServerTime

/** Times on the server clock (the device clock until the server time is known). */
object TimeUtil {
    /**
     * Every check here reads this, so they all share one clock source.
     */
    fun currentTime(): Long = ServerTime.helper.getServerTimeMillis()

    /** True once validityMillis have passed since start. */
    fun isExpired(start: Long, validityMillis: Long): Boolean = currentTime() - start >= validityMillis

    /** Milliseconds left until deadline, 0 once it has passed. */
    fun toDeadline(deadline: Long): Long = (deadline - currentTime()).coerceAtLeast(0)
}
