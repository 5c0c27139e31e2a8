/*
 * Checks two common-layer basics under Robolectric. The application state is ready at start and
 * passes the user-agreement flag to its facade. BaseDialog obeys its back hook and, on dismiss,
 * reports the result it was given and removes LiveData observers bound to it as lifecycle owner.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.dialog.BaseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonBaseTest {

    /**
     * A minimal BaseDialog whose only change is the back hook, so back handling can be tried with
     * both answers.
     */
    class BackDialog(activity: Activity, private val back: Boolean) : BaseDialog<BackDialog>(activity, "test") {
        override fun canDismissOnBack() = back
    }

    @Test
    fun applicationInitsAppStateAndConsentReachesFacade() {
        assertTrue((QuizAppState.getApplication() as IApplication).isReady())
        assertFalse(QuizAppState.getFacade().isAgreed())
        QuizAppState.setUserAgreementAccepted(true)
        assertTrue(QuizAppState.getFacade().isAgreed())
    }

    @Test
    fun dialogBackFollowsHookAndDismissFiresResultAndStopsObservers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<Boolean>()
        val live = MutableLiveData(0)

        val locked = BackDialog(activity, false)
        locked.show()
        locked.onBackPressed()
        assertTrue(locked.isShowing)

        val dialog = BackDialog(activity, true).setDismissCallback { _, flag -> results += flag }
        dialog.show()
        // The dialog serves as lifecycle owner here, so the observer count shows whether the
        // dismiss inside onBackPressed also ends the observation.
        live.observe(dialog) {}
        assertTrue(live.hasObservers())
        // Set before the dismiss, so the dismiss callback receives true.
        dialog.setResult(true)
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(true), results)
        assertFalse(live.hasObservers())
    }
}
