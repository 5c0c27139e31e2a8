/*
 * The three-way contract that request code reports to and DataCallback implements.
 */
package com.alnoren.quizgame.common.net

import com.android.volley.VolleyError

/**
 * Result of one server request; exactly one of the three is called.
 */
interface ResponseCallback<T> {
    fun onResponse(response: T)

    fun onError(error: VolleyError)

    fun onNoNetwork()
}
