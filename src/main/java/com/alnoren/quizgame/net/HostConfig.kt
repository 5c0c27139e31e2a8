/*
 * Base for per-server settings: its init fills the API, secret and DES keys from test or live
 * string resources, and each subclass init then sets host the same way. The superclass init runs
 * first, so isTestServer is ready for both.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.BuildConfig
import quizgame.app.R

abstract class HostConfig {
    /**
     * lateinit: reading it before a subclass init assigns it throws.
     */
    lateinit var host: String
    var apiKey: String
    var secretKey: String
    var desKey: String
    /**
     * 是否测试环境
     * 需同时满足：测试包（IS_TEST_SERVER）且资源开关 test_server 打开
     */
    protected val isTestServer: Boolean = BuildConfig.IS_TEST_SERVER &&
            QuizAppState.getContext().resources.getBoolean(R.bool.test_server)

    /**
     * Must stay below isTestServer; placed above it, the flag would still read false here.
     */
    init {
        apiKey = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.api_key_test)
        } else {
            QuizAppState.getContext().getString(R.string.api_key)
        }
        secretKey = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.secret_key_test)
        } else {
            QuizAppState.getContext().getString(R.string.secret_key)
        }
        desKey = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.des_key_test)
        } else {
            QuizAppState.getContext().getString(R.string.des_key)
        }
    }

    /**
     * 置空
     */
    fun clear() {
        host = ""
        apiKey = ""
        secretKey = ""
        desKey = ""
    }
}
