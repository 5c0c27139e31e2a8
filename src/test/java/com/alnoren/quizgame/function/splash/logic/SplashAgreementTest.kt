/*
 * Robolectric tests of UserAgreementLogic's consent prompt, hosted on a bare BaseAppActivity.
 * show() clears the stored consent, builds and sets up the host, shows the agreement and drains
 * the main looper, so the prompt's views exist before a test clicks them. The callback appends
 * each answer to a list, so the tests can check how often it reported and with what value,
 * alongside the flag kept in QuizAppState.
 */
package com.alnoren.quizgame.function.splash.logic

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.common.QuizAppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class SplashAgreementTest {

    /**
     * An empty subclass gives Robolectric a concrete activity class to build.
     */
    class HostActivity : BaseAppActivity()

    private fun show(results: MutableList<Boolean>): HostActivity {
        /**
         * Consent is stored in app state that outlives a single test, so each run starts
         * unaccepted.
         */
        QuizAppState.setUserAgreementAccepted(false)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        UserAgreementLogic(activity, null) { results += it }.showAgreement()
        /**
         * Runs whatever showing the agreement posted, so findViewById finds the prompt's views.
         */
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun continueStoresConsent() {
        val results = mutableListOf<Boolean>()
        val activity = show(results)
        activity.findViewById<TextView>(R.id.tv_tips_continue).performClick()
        // The list holds exactly one report, true; a second callback would make it longer.
        assertEquals(listOf(true), results)
        assertTrue(QuizAppState.isUserAgreementAccepted())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_tips).visibility)
    }

    @Test
    fun firstCancelConfirmsSecondRefuses() {
        val results = mutableListOf<Boolean>()
        val activity = show(results)
        val cancel = activity.findViewById<TextView>(R.id.tv_tips_cancel)
        cancel.performClick()
        // The first cancel only switches the prompt to a confirmation, with the tips title and an
        // exit button, and reports nothing yet.
        assertTrue(results.isEmpty())
        assertEquals(activity.getString(R.string.tips), activity.findViewById<TextView>(R.id.tv_tips_dialog_title).text.toString())
        assertEquals(activity.getString(R.string.exit_app), cancel.text.toString())
        cancel.performClick()
        assertEquals(listOf(false), results)
        assertFalse(QuizAppState.isUserAgreementAccepted())
    }

    @Test
    fun agreementLinkOpensThePage() {
        val activity = show(mutableListOf())
        val desc = activity.findViewById<TextView>(R.id.tv_tips_dialog_desc)
        val text = desc.text as Spanned
        val start = text.toString().indexOf(activity.getString(R.string.user_agreement_span))
        // Finds the span that covers the first character of the link text; single() fails if no
        // span or more than one overlaps it.
        text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(desc)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.user_agreement_url), intent.dataString)
    }
}
