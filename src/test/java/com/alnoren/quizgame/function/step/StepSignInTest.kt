/*
 * Checks when SignInManager.createSignInDialog builds a dialog, based on the sign-in info in the
 * shared GlobalPropertyViewModel. It returns null without info, a dialog while today is unsigned
 * and no dialog is showing, and null again once hadSigned is 1.
 */
package com.alnoren.quizgame.function.step

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.function.signin.SignInManager
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepSignInTest {

    @Test fun theSignInDialogIsMadeOnlyWhileTodayIsUnsignedAndNoneShows() {
        val activity = dialogHost()
        val signIn = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].signInInfo
        signIn.value = null
        assertNull(SignInManager.createSignInDialog(activity, "step"))

        // Fresh info data leaves hadSigned at its default, so a dialog is made.
        signIn.value = SignInInfoResponseBean.SignInInfoData()
        val dialog = SignInManager.createSignInDialog(activity, "step")!!.apply { show() }
        // A showing dialog blocks a second one; after dismiss, a new one can be made.
        assertNull(SignInManager.createSignInDialog(activity, "step"))
        dialog.dismiss()
        assertNotNull(SignInManager.createSignInDialog(activity, "step"))

        signIn.value = SignInInfoResponseBean.SignInInfoData().apply { hadSigned = 1 }
        assertNull(SignInManager.createSignInDialog(activity, "step"))
    }
}
