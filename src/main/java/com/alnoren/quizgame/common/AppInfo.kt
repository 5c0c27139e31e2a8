/*
 * Holds the package name and channel, each read once on first access after QuizAppState.init.
 */
package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.util.AppUtils

object AppInfo {
    val packageName: String = QuizAppState.getApplication().packageName

    val channel: String = AppUtils.getChannel(QuizAppState.getApplication())
}
