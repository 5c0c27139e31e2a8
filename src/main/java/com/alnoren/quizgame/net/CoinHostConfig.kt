/*
 * Host settings whose host is the coin server, test or live per the inherited isTestServer flag.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.R

class CoinHostConfig : HostConfig() {
    init {
        host = if (isTestServer) {
            QuizAppState.getContext().getString(R.string.coin_host_test)
        } else {
            QuizAppState.getContext().getString(R.string.coin_host)
        }
    }
}
