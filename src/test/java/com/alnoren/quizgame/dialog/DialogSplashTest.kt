/*
 * Checks that ReadableMainActivity, on coming back to the foreground, shows a full-screen
 * SplashDialog with the splash ad that loaded while it was in the background. The agreement is
 * accepted and earlier ad loads are forgotten before launch, so no leftover load blocks position
 * 25. tearDown withdraws the consent again because the prefs outlive the test.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.closeAfterFetch
import com.alnoren.quizgame.common.QuizAppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogSplashTest {

    /** Prefs outlive a test (PrefManager keeps its instance): the consent goes back for the others. */
    @After
    fun tearDown() = QuizAppState.setUserAgreementAccepted(false)

    @Test
    fun returningToTheMainScreenShowsTheSplashAdLoadedWhenItLeft() {
        QuizAppState.setUserAgreementAccepted(true)
        forgetEarlierAdLoads()
        val main = Robolectric.buildActivity(ReadableMainActivity::class.java).setup()
        // Right after launch no splash dialog can be made yet: tryCreateDialog returns null.
        assertNull(SplashDialog.tryCreateDialog(main.get(), "splash"))
        // to the background: the splash ad loads
        main.pause().stop()
        idle()
        assertTrue(AdLoader.hasAd(25))
        // back to the foreground: the main screen shows it
        main.start().resume()
        val dialog = latestDialog() as SplashDialog
        // Showing the dialog used up the ad cached at position 25.
        assertFalse(AdLoader.hasAd(25))
        assertTrue(dialog.isShowing)
        // it covers the screen as the launch splash does
        assertEquals(MATCH_PARENT to MATCH_PARENT, dialog.window!!.attributes.run { width to height })
        // Once the ads have played out, the dialog closes itself.
        idle(2 * AdPlaceholder.SHOW_MILLIS) // its ad, and the second one where the AB config loaded it
        assertFalse(dialog.isShowing)
        main.closeAfterFetch()
    }
}
