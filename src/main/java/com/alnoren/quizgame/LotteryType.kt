/*
 * The game a lottery request names; the main screen maps each value to the FunctionType tab with
 * the same name.
 */
package com.alnoren.quizgame

/**
 * The games with lottery draws, the tabs ChargeFragment switches to.
 */
enum class LotteryType {
    IDIOM, TURNTABLE
}
