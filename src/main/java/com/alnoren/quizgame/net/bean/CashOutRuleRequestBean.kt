/*
 * Cash-out rule request bean bound to the quiz host, with an optional filterId.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.QuizHostConfig

class CashOutRuleRequestBean : BaseRequestBean() {

    companion object {
        const val REQUEST_PATH = "/ISO1880520"
    }

    /**
     * Each new bean builds a fresh QuizHostConfig.
     */
    init {
        setRequestProperty(QuizHostConfig())
    }

    @SerializedName("filter_id")
    var filterId: Int? = null
}
