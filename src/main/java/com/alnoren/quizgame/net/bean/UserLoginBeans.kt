/*
 * Gson shapes for the user host's login and captcha calls. A login request sends the device id and
 * login type, and its reply returns the user id, access token and login type. The captcha request
 * sends a phone number and a captcha type, and its reply is read untyped.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.UserHostConfig

/**
 * Signs a device in (a new device gets a new user) and hands out an access token.
 */
class UserLoginRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/user/login"
    }

    init {
        setRequestProperty(UserHostConfig())
    }

    @SerializedName("device_id")
    var deviceId: String? = null

    @SerializedName("login_type")
    var loginType: String? = null
}

class UserLoginResponseBean : BaseResponseBean<UserLoginResponseBean.LoginData>() {
    class LoginData {
        @SerializedName("user_id")
        var userId: String? = null

        /**
         * Null if the reply lacks the key, so check it before storing or sending it.
         */
        @SerializedName("access_token")
        var accessToken: String? = null

        @SerializedName("login_type")
        var loginType: String? = null
    }
}

/**
 * Asks the server to text a verification code (captchaType: sign_in, bind, un_bind, logout).
 */
class CaptchaRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/user/captcha"
    }

    init {
        setRequestProperty(UserHostConfig())
    }

    @SerializedName("phone_number")
    var phoneNumber: String? = null

    @SerializedName("captcha_type")
    var captchaType: String? = null
}

class CaptchaResponseBean : BaseResponseBean<Any>()
