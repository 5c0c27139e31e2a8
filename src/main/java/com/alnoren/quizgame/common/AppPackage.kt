/*
 * Caches the package name once, when the companion first loads, which needs QuizAppState.init to
 * have run.
 */
package com.alnoren.quizgame.common

class AppPackage {
    companion object {
        private val packageName = QuizAppState.getContext().packageName
        fun getPackageName() = packageName
    }
}
