/*
 * Maps a request error code to title and message string resources; only -1 gets a message of its
 * own.
 */
package com.alnoren.quizgame.common

import androidx.annotation.StringRes
import quizgame.app.R

/** The title and message shown for a failed request's code. */
object ErrorMapper {

    class ErrorDisplay(@StringRes val titleRes: Int, @StringRes val messageRes: Int)

    /**
     * Both cases share the title; for example, -1 gives error_network and 500 gives
     * error_request_failed.
     */
    fun map(code: Int) = when (code) {
        -1 -> ErrorDisplay(R.string.error_title, R.string.error_network)
        else -> ErrorDisplay(R.string.error_title, R.string.error_request_failed)
    }
}
