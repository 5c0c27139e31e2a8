/*
 * Keeps the daily step goal fixed at 6000 and hands it out.
 */
package com.alnoren.quizgame.shop.step

object StepConfig {
    private const val DAILY_GOAL = 6000

    /** Steps a day must reach to count as a goal day. */
    fun getDailyGoal(): Int = DAILY_GOAL
}
