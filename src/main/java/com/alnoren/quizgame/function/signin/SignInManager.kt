/*
 * Builds the daily sign-in dialog only when the global sign-in info is loaded with hadSigned 0,
 * and refuses while the last dialog it built is still showing. That dialog is held weakly, so once
 * it is collected it no longer blocks a new one.
 */
package com.alnoren.quizgame.function.signin

import android.app.Activity
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.data.AppDataManager
import com.alnoren.quizgame.dialog.NewSignInDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import java.lang.ref.WeakReference

/** The daily sign-in dialog, while today is not signed yet (one at a time). */
object SignInManager {

    private var showing = WeakReference<NewSignInDialog>(null)

    fun createSignInDialog(activity: Activity, tag: String): NewSignInDialog? {
        // Refuses by returning null instead of a second dialog, so callers must handle null.
        if (showing.get()?.isShowing == true) return null
        val info = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].signInInfo.value
        if (info == null || info.hadSigned != 0) return null
        return NewSignInDialog(activity, tag, info, AppDataManager.isNewUser()) {}.also { showing = WeakReference(it) }
    }
}
