/*
 * Host settings pointing at the quiz server, picking the test or live address through the
 * inherited isTestServer flag.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.R

class QuizHostConfig: HostConfig() {
    init {
        host = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.quiz_host_test)
        } else {
            QuizAppState.getContext().getString(R.string.quiz_host)
        }
    }
}
