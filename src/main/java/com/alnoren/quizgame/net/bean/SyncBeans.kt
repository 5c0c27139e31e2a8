/*
 * Gson request and response shapes for calls to the coin host: server time, today's sign-in state,
 * activity statistics and activity submission. Each request names its path in REQUEST_PATH and
 * picks its host in init through setRequestProperty. Each response wraps its data class in
 * BaseResponseBean.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.CoinHostConfig

/**
 * Carries no body fields, so only the path and the host matter.
 */
class ServerTimeRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/time"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }
}

class ServerTimeResponseBean : BaseResponseBean<ServerTimeResponseBean.ServerTimeData>() {
    class ServerTimeData {
        /**
         * Has a no-argument constructor, so Gson keeps this initial 0 when the reply lacks the
         * key.
         */
        @SerializedName("server_time")
        var serverTime: Long = 0
    }
}

class SignInInfoRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/sign_in/info"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }

    @SerializedName("user_id")
    var userId: String? = null
}

class SignInInfoResponseBean : BaseResponseBean<SignInInfoResponseBean.SignInInfoData>() {
    class SignInInfoData {
        /**
         * 1: signed in today.
         */
        @SerializedName("had_signed")
        var hadSigned: Int = 0
    }
}

class CommonActivityStatisticRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/activity/statistic"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }
}

class CommonActivityStatisticResponseBean : BaseResponseBean<CommonActivityStatisticResponseBean.CommonDTO>() {
    class CommonDTO {
        /**
         * Stays null when the key is absent, so check it before iterating.
         */
        @SerializedName("activity_infos")
        var activityInfos: List<ActivityInfo>? = null
    }
}

/**
 * Reports joining activities: timing types count per day, activity types for all time.
 */
class CommonActivityRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/activity/submit"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }

    @SerializedName("timing_types")
    var timingTypes: List<String>? = null

    @SerializedName("activity_type")
    var activityType: List<String>? = null
}

/**
 * The submit reply's data is not read into any type.
 */
class CommonActivityResponseBean : BaseResponseBean<Any>()

class ClockInInfoResponseBean {
    class ClockInInfoData
}
