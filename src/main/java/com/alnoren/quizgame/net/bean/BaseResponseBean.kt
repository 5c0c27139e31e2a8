/*
 * Generic answer envelope that Gson fills from the JSON; error_code defaults to 0, so an answer
 * without it reads as success.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName

/**
 * Server answer: errorCode 0 is success, data then holds the result.
 */
open class BaseResponseBean<T> {
    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("error_message")
    var errorMessage: String? = null

    @SerializedName("data")
    var data: T? = null
}
