/*
 * Four load states as subclasses, told apart by type; each can carry an extra value, and a failure
 * adds a code and an optional message.
 */
package com.alnoren.quizgame.common

/** The state of a load; extra carries what a retry needs. */
abstract class LoadResult(val extra: Any? = null) {

    class LoadingResult(extra: Any? = null) : LoadResult(extra)

    /**
     * value may be null even on success.
     */
    class SuccessResult(val value: Any?, extra: Any? = null) : LoadResult(extra)

    class FailureResult(val code: Int, val message: String? = null, extra: Any? = null) : LoadResult(extra)

    class IdleResult(extra: Any? = null) : LoadResult(extra)
}
