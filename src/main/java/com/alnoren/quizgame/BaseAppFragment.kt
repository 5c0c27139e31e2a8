/*
 * Base for the app's fragments: it adds a page tag, the shared UserViewModel, an empty dialog
 * message for subclasses to override, and helpers that remove the fragment and look up views
 * inside its own view.
 */
package com.alnoren.quizgame

import android.view.View
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppFragment : BaseFragment() {

    /** The page tag handed to dialogs and events. */
    open fun getEntrance(): String = javaClass.simpleName

    /** The app-scoped user state. */
    fun getUserViewModel() = AppViewModelProvider.getProvider()[UserViewModel::class.java]

    open fun getDialogMessage(): String = ""

    fun closeFragment() {
        // commitAllowingStateLoss lets the removal run even after the host's state is saved, where
        // commit() would throw; the removal is then lost if that state is restored.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * Returns null before the view is created or after it is destroyed.
     */
    open fun findCachedViewById(viewId: Int): View? = view?.findViewById(viewId)

    open fun clearFindViewByIdCache() {}
}
