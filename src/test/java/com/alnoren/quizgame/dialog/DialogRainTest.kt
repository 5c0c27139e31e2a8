/*
 * Robolectric tests of the rain bonus and bomb dialogs. Each test builds a dialog on a dialogHost
 * activity, shows it, drives the main looper with idle, and reads the callbacks for the outcome.
 * The bonus dialog starts its rewarded video without any tap and passes the video's ratio to its
 * reward callback. The bomb dialog offers a relive through a video, then a continue button, and
 * brings back its sorry view when the video closes early. setUp turns ads on first, because every
 * path here waits on a video.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.view.View
import com.alnoren.quizgame.ad.loader.AdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class DialogRainTest {
    @Before
    fun setUp() = adsEnabled(true)

    @Test
    fun bonusOpensByItselfAndPaysTheVideosRatio() {
        var ratio = 0f
        var rewarded: Boolean? = null
        val dialog = RpRainBonusDialog(dialogHost(), "rain").setRewardCallback { ratio = it }
            .setDismissCallback { _, flag -> rewarded = flag }
        dialog.show()
        // The first second of the dialog passes, then idle() runs what is due, so the video is
        // under way before the next check.
        idle(1000)
        idle()
        // the open animation ends while the video shows: its loading overlay stays hidden
        idle(1500)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_rp_reward_loading).visibility)
        idle(AdPlaceholder.SHOW_MILLIS)
        // A full watch pays a ratio of 1, and the dialog closes itself and reports true to the
        // dismiss callback.
        assertEquals(1f, ratio)
        assertFalse(dialog.isShowing)
        assertEquals(true, rewarded)
    }

    @Test
    fun bombReliveAfterTheVideoThenContinue() {
        var relived: Boolean? = null
        val dialog = RpRainBombDialog(dialogHost(), "rain").setDismissCallback { _, flag -> relived = flag }
        dialog.show()
        dialog.click(R.id.iv_relive_btn)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cl_congratulation).visibility)
        assertTrue(dialog.isShowing)
        dialog.click(R.id.iv_continue_btn)
        assertEquals(true, relived)

        // A second dialog takes the other branch: closing from the sorry view without a video
        // reports false.
        RpRainBombDialog(dialogHost(), "rain").setDismissCallback { _, flag -> relived = flag }.apply { show() }
            .click(R.id.iv_sorry_close)
        assertEquals(false, relived)
    }

    @Test
    fun bombVideoClosedBeforeItsRewardOffersTheReliveAgain() {
        val dialog = RpRainBombDialog(dialogHost(), "rain").apply { show() }
        idle()
        // The loaded ad at position 35 is taken from the loader so the test can close it by hand
        // before any reward.
        val video = AdLoader.getAd(35)!!
        dialog.click(R.id.iv_relive_btn)
        // The ad closes with no reward, so the congratulation view stays hidden and the sorry view
        // shows again.
        video.notifyClosed()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cl_congratulation).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cl_sorry).visibility)
    }
}
