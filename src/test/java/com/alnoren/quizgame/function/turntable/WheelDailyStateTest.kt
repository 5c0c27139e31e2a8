/*
 * Checks TurntableData's daily counts, which are read from keyA and keyB of Config and persisted
 * in PrefManager. keyA "10,5,5" gives 10 spins, 5 spins per ad and 5 ads. A restart on the same
 * day keeps the counts, while a save time two days old resets them along with the treasure-opened
 * flags.
 */
package com.alnoren.quizgame.function.turntable

import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.function.turntable.TurntableViewModel.TurntableData
import com.alnoren.quizgame.net.bean.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WheelDailyStateTest {

    private val prefs get() = PrefManager.getInstance()

    private fun config(keyB: String? = null) = Config().apply { keyA = "10,5,5"; this.keyB = keyB }

    @Before
    fun newInstall() {
        // Clearing the save time makes each test begin as on a first install.
        prefs.put("key_turntable_lottery_save_time", null)
    }

    @Test
    fun keyBSetsTheCoinOfTheCoinSlot() {
        assertEquals(40, TurntableData(config(keyB = "40,40")).initialCoin)
    }

    @Test
    fun countsSurviveARestartAndResetOnANewDay() {
        // Two spins and one ad leave 10 - 2 + 5 = 13 spins, 2 used, and 5 - 1 = 4 ads.
        TurntableData(config()).run { consumeOneTime(); consumeOneTime(); applyAdReward() }
        prefs.putBoolean("key_turntable_lottery_treasure_opened_1", true)

        val restarted = TurntableData(config())
        assertEquals(13, restarted.remainingTimes)
        assertEquals(2, restarted.alreadyTimes)
        assertEquals(4, restarted.rewardTimes)
        assertTrue(prefs.getBoolean("key_turntable_lottery_treasure_opened_1", false))

        // Two days' worth of milliseconds back puts the last save on an earlier day.
        prefs.putLong("key_turntable_lottery_save_time", System.currentTimeMillis() - 2 * 86_400_000L)
        val nextDay = TurntableData(config())
        assertEquals(10, nextDay.remainingTimes)
        assertEquals(0, nextDay.alreadyTimes)
        assertEquals(5, nextDay.rewardTimes)
        assertFalse(prefs.getBoolean("key_turntable_lottery_treasure_opened_1", true))
    }
}
