/*
 * Host settings for the user server; the host string comes from test resources only when
 * isTestServer is true.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.R

class UserHostConfig : HostConfig() {
    init {
        host = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.user_host_test)
        } else {
            QuizAppState.getContext().getString(R.string.user_host)
        }
    }
}
