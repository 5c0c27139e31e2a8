/*
 * Checks EnvelopeRules with the server clock pinned to noon of today. There is one envelope per
 * 600 steps, the first is marked for new users and is worth 300, a taken envelope is no longer
 * offered, and the count starts over on the next server day. setUp clears the stored envelopes and
 * tearDown syncs the clock back to 0, so runs don't see each other's state.
 */
package com.alnoren.quizgame.function.step

import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepEnvelopeRulesTest {
    /**
     * The start of today plus 12 hours, away from either midnight.
     */
    private val noon = ServerTime.helper.getStartOfDay(System.currentTimeMillis()) + 12 * 3600_000L

    @Before fun setUp() {
        stepClearEnvelopes()
        ServerTime.helper.syncServerTime(noon)
    }

    @After fun tearDown() = ServerTime.helper.syncServerTime(0)

    @Test fun anEnvelopeEvery600StepsTheFirstOneForNewUsersAndTheDayStartsOver() {
        assertNull(EnvelopeRules.findEnvelope(599))
        val first = EnvelopeRules.findEnvelope(600)!!
        assertEquals("1 600 300", "${first.level()} ${first.getTargetSteps()} ${first.rewardValue()}")
        assertTrue(first.isNewUser() && first.isAvailable())

        // taken with no video reward: nothing paid, but it is gone
        assertEquals(0, EnvelopeRules.calcReward(first, 0f))
        assertFalse(first.isAvailable())
        // With level 1 taken, 1199 steps hold nothing new, while 1500 steps reach level 2, which
        // needs two full 600-step blocks.
        assertNull(EnvelopeRules.findEnvelope(1199))
        val second = EnvelopeRules.findEnvelope(1500)!!
        assertEquals(2, second.level())
        assertFalse(second.isNewUser())
        // With the 2f multiplier this envelope pays 600.
        assertEquals(600, EnvelopeRules.calcReward(second, 2f))

        ServerTime.helper.syncServerTime(noon + 24 * 3600_000L)
        // One server day later, the taken level 1 is offered again at 600 steps.
        assertEquals(1, EnvelopeRules.findEnvelope(600)!!.level())
    }
}

/** Forgets the envelopes taken (preferences outlive a test here). */
fun stepClearEnvelopes() {
    for (key in listOf("key_step_envelope_day", "key_step_envelope_received", "key_step_envelope_total",
            "key_full_screen_envelope_day")) {
        PrefManager.getInstance().put(key, null)
    }
}
