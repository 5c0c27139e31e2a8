/*
 * Bridges a ResponseCallback to a suspended coroutine: each of the three outcomes resumes the held
 * continuation once, either with data or with an exception.
 */
package com.alnoren.quizgame.common.net

import com.android.volley.VolleyError
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.net.bean.BaseResponseBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes with data on errorCode 0, else with an ApiException (3008: no network).
 */
class DataCallback<D, R : BaseResponseBean<D>>(
    private val continuation: Continuation<D>
) : ResponseCallback<R> {
    override fun onResponse(response: R) {
        val data = response.data
        // Error code 0 with null data still counts as a failure and resumes with ApiException(0,
        // errorMessage).
        if (response.errorCode == 0 && data != null) {
            continuation.resume(data)
        } else {
            continuation.resumeWithException(ApiException(response.errorCode, response.errorMessage))
        }
    }

    override fun onError(error: VolleyError) {
        // Volley errors are passed on unchanged rather than wrapped.
        continuation.resumeWithException(error)
    }

    override fun onNoNetwork() {
        continuation.resumeWithException(ApiException(3008))
    }
}
