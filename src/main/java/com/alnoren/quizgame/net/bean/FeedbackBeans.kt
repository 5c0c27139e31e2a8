/*
 * Gson shapes for the feedback call: the request sends type, content and contact under their JSON
 * keys to the host that UserHostConfig picks, and the reply's data stays untyped.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.UserHostConfig

/**
 * Sends the feedback form: its type (1-4), text and contact.
 */
class FeedbackRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/user/feedback"
    }

    init {
        setRequestProperty(UserHostConfig())
    }

    @SerializedName("type")
    var type: Int? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("contact")
    var contact: String? = null
}

class FeedbackResponseBean : BaseResponseBean<Any>()
