/*
 * Fixed table of (level, level minus one, reward): level 1 pays 300, levels 2 to 51 pay level
 * times 50.
 */
package com.alnoren.quizgame.function.step

object StepRewardTable {

    val baseReward = 300

    val rewardTable = arrayListOf<Triple<Int, Long, Int>>().apply {
        add(Triple(1, 0L, 300))
        for (level in 2..51) {
            add(Triple(level, level - 1L, level * 50))
        }
    }

}
