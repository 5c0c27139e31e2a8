/*
 * Base for the app's screens: it adds a page tag, which defaults to the concrete class's simple
 * name, and a shortcut to the process-wide UserViewModel kept by AppViewModelProvider.
 */
package com.alnoren.quizgame

import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppActivity : BaseActivity() {

    /** The page tag handed to dialogs and events. */
    open fun getPageTag(): String = javaClass.simpleName

    /** The app-scoped user state. */
    fun userViewModel() = AppViewModelProvider.getProvider()[UserViewModel::class.java]
}
