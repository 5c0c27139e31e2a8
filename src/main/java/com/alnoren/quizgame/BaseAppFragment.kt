package com.alnoren.quizgame

import android.view.View
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppFragment : BaseFragment() {

    /** The page tag handed to dialogs and events, under the names callers use. */
    open fun getEntrance(): String = javaClass.simpleName
    fun getEntryTag() = getEntrance()
    fun getPageName() = getEntrance()

    /** The app-scoped user state. */
    fun getUserViewModel() = AppViewModelProvider.getProvider()[UserViewModel::class.java]
    fun userViewModel() = getUserViewModel()

    open fun getDialogMessage(): String = ""

    fun closeFragment() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    open fun findCachedViewById(viewId: Int): View? = view?.findViewById(viewId)

    open fun clearFindViewByIdCache() {}
}
