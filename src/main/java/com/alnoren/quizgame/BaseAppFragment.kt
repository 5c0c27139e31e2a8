package com.alnoren.quizgame

import android.view.View
import com.alnoren.quizgame.common.BaseFragment

abstract class BaseAppFragment : BaseFragment() {

    /** The page tag handed to dialogs and events, under the names callers use. */
    open fun getEntrance(): String = javaClass.simpleName
    fun getEntryTag() = getEntrance()
    fun getPageName() = getEntrance()
    fun inviteInfo() = getEntrance()

    open fun getDialogMessage(): String = ""

    fun closeFragment() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    open fun findCachedViewById(viewId: Int): View? = view?.findViewById(viewId)

    open fun clearFindViewByIdCache() {}
}
