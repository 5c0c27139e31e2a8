package com.alnoren.quizgame

import com.alnoren.quizgame.common.BaseActivity

abstract class BaseAppActivity : BaseActivity() {

    /** The page tag handed to dialogs and events. */
    open val sourceName: String get() = javaClass.simpleName

    fun getPageTag() = sourceName
}
