/*
 * Wraps a value and an optional error; the handled flag lets only the first getContentIfNotHandled
 * caller consume the data.
 */
package com.alnoren.quizgame.common.data

/** A value handed through LiveData, with the error of a failed load. */
class Resource<out T>(val data: T, val error: Throwable? = null) {

    private var handled = false

    /** The data the first time only; null once read this way. */
    fun getContentIfNotHandled(): T? = if (handled) null else data.also { handled = true }
}
