package com.alnoren.quizgame

import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppActivity : BaseActivity() {

    /** The page tag handed to dialogs and events. */
    open val sourceName: String get() = javaClass.simpleName

    fun getPageTag() = sourceName

    /** The app-scoped user state. */
    fun userViewModel() = AppViewModelProvider.getProvider()[UserViewModel::class.java]
}
