package com.alnoren.quizgame.common

/** What the Application tells the rest of the app. */
interface IApplication {

    /** True in the process that makes the AB requests; other processes relay by broadcast. */
    fun isReady(): Boolean
}
