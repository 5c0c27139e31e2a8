/*
 * Walks the red-envelope dialogs against a game server with ads off. A new-user envelope credits
 * its coins and leads to the sign-in dialog, whose sign-in opens another envelope and finally the
 * withdraw dialog. A second test checks that a double tap plus back during the coin flight pays
 * only once. Each test starts its own server and stops it in finally, so a failed assertion still
 * shuts it down.
 */
package com.alnoren.quizgame.dialog

import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class DialogEnvelopeReceivedTest {

    @Test
    fun newUserEnvelopePaysThenSignInPaysItsEnvelopeThenWithdrawOpens() {
        val server = startGameServer()
        try {
            val user = signIn()
            adsEnabled(false)
            // Seeded with an empty SignInInfoData rather than synced from the server before the
            // envelope is shown.
            AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].signInInfo.value =
                SignInInfoResponseBean.SignInInfoData()
            val envelope = RedEnvelopeReceivedDialog(dialogHost(), "home", 0, 2888).apply { show() }
            // Five seconds of looper time bring the envelope to its received state, where the
            // amount 2888 is shown.
            idle(5000)
            assertEquals(View.VISIBLE, envelope.findViewById<View>(R.id.cl_received).visibility)
            assertEquals("2888", envelope.findViewById<TextView>(R.id.tv_envelope_coin).text.toString())
            envelope.click(R.id.iv_btn_received)
            idle(3000)
            waitFor("new user coins") { user.balance() == 2888 }
            assertFalse(envelope.isShowing)

            val signIn = latestDialog() as NewSignInDialog
            signIn.click(R.id.tv_sign_in)
            val signInEnvelope = latestDialog() as RedEnvelopeReceivedDialog
            assertFalse(signIn.isShowing)
            idle(5000)
            // Back on the sign-in envelope still credits its coins and leads on to the withdraw
            // dialog.
            signInEnvelope.onBackPressed()
            // 2888 from the new-user envelope plus 100 from the sign-in envelope gives 2988.
            waitFor("sign-in coins") { user.balance() == 2988 }
            assertTrue(latestDialog() is WithdrawDialog)
        } finally {
            server.stop()
        }
    }

    @Test
    fun receiveTappedTwiceThenBackDuringTheCoinFlightPaysOnce() {
        val server = startGameServer()
        try {
            val user = signIn()
            adsEnabled(false)
            val envelope = RedEnvelopeReceivedDialog(dialogHost(), "home", 1, 100).apply { show() }
            idle(5000)
            envelope.click(R.id.iv_btn_received)
            // The second tap and the back press fall inside the coin flight. The balance must end
            // at 100, not 200, and only one withdraw dialog may appear.
            envelope.click(R.id.iv_btn_received)
            envelope.onBackPressed()
            idle(3000)
            waitFor("sign-in coins") { user.balance() == 100 }
            // ShadowDialog lists every dialog shown in the test, so the count catches a duplicate
            // withdraw dialog even if it was already dismissed.
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is WithdrawDialog })
        } finally {
            server.stop()
        }
    }
}
