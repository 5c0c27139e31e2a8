/*
 * With ads enabled, clicking claim-again in NewUserEnvelopeAgainDialog plays a rewarded video.
 * Once the video has run for AdPlaceholder.SHOW_MILLIS, the dialog has closed and a
 * NewUserEnvelopeResultDialog is the newest dialog.
 */
package com.alnoren.quizgame.function.newuser

import adstandin.AdPlaceholder
import com.alnoren.quizgame.dialog.adsEnabled
import com.alnoren.quizgame.dialog.click
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.dialog.latestDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeAgainDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class NewUserAgainTest {
    @Test
    fun claimAgainPaysThroughTheRewardedVideo() {
        adsEnabled(true)
        val dialog = NewUserEnvelopeAgainDialog(dialogHost(), "newuser", "u1", 1, 3000, 3000).apply { show() }
        dialog.click(R.id.tv_guideClaimAgain_btn)
        // The first idle runs the click's work, and the second lets the video run to its end.
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertFalse(dialog.isShowing)
        assertTrue(latestDialog() is NewUserEnvelopeResultDialog)
    }
}
