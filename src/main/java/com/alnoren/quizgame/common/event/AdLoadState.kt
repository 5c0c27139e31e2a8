/*
 * A sealed pair of results, success or failure, each tagged with the ad position it reports.
 */
package com.alnoren.quizgame.common.event

/** The load result of the ad at a position (module id). */
sealed class AdLoadState(val position: Int) {

    class Success(position: Int) : AdLoadState(position)

    class Failure(position: Int) : AdLoadState(position)
}
