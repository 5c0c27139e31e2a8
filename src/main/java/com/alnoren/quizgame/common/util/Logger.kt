/*
 * Thin static wrappers over android.util.Log at four levels that turn a null message into an empty
 * string, because Log throws on a null message.
 */
package com.alnoren.quizgame.common.util

import android.util.Log

/** The app's log helper. */
object Logger {
    @JvmStatic fun debug(tag: String, msg: String?) { Log.d(tag, msg ?: "") }
    @JvmStatic fun info(tag: String, msg: String?) { Log.i(tag, msg ?: "") }
    @JvmStatic fun warn(tag: String, msg: String?) { Log.w(tag, msg ?: "") }
    @JvmStatic fun error(tag: String, msg: String?) { Log.e(tag, msg ?: "") }
}
