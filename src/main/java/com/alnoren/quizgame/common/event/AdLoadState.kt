package com.alnoren.quizgame.common.event

/** The load result of the ad at a position (module id). */
sealed class AdLoadState(val position: Int) {

    val adPosition get() = position
    val moduleId get() = position
    fun position() = position
    val id get() = position
    fun getAdId() = position

    class Success(position: Int) : AdLoadState(position)

    class Failure(position: Int) : AdLoadState(position)
}
