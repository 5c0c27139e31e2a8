package com.alnoren.quizgame.common.util

import android.util.Log

/** The app's log helper; common.AppLogger is the same helper under another name. */
object Logger {
    @JvmStatic fun d(tag: String, msg: String?) { Log.d(tag, msg ?: "") }
    @JvmStatic fun i(tag: String, msg: String?) { Log.i(tag, msg ?: "") }
    @JvmStatic fun warn(tag: String, msg: String?) { Log.w(tag, msg ?: "") }
    @JvmStatic fun e(tag: String, msg: String?) { Log.e(tag, msg ?: "") }
    @JvmStatic fun log(tag: String, msg: String?) = d(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String?) = d(tag, msg)
    @JvmStatic fun info(tag: String, msg: String?) = i(tag, msg)
}
