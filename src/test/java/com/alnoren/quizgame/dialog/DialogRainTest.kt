package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogRainTest {
    @Before
    fun setUp() = adsEnabled(true)

    @Test
    fun bonusOpensByItselfAndPaysTheVideosRatio() {
        var ratio = 0f
        var rewarded: Boolean? = null
        val dialog = RpRainBonusDialog(dialogHost(), "rain").setRewardCallback { ratio = it }
            .setCloseCallback { _, flag -> rewarded = flag }
        dialog.show()
        idle(1000)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(1f, ratio)
        assertFalse(dialog.isShowing)
        assertEquals(true, rewarded)
    }

}
