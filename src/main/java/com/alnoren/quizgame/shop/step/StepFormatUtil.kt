package com.alnoren.quizgame.shop.step

/** Step counts as distance and energy, in the small units the statistics screen divides by 1000. */
object StepFormatUtil {
    /** Metres walked, at 0.7 m a step. */
    fun formatMetres(steps: Long): String = (steps * 7 / 10).toString()

    /** Calories (small calories) burnt, at 40 a step. */
    fun formatCalories(steps: Long): String = (steps * 40).toString()
}
