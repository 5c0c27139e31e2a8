/*
 * Checks that the global property view model fills its bonus settings, sign-in info and activity
 * list from a game server that is started before each test and stopped after it. It also checks
 * that claiming coins and joining an activity change those counts on the next sync.
 */
package com.alnoren.quizgame

import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncPropertyTest {
    private lateinit var server: GameServerStandIn
    /**
     * A getter rather than a stored field, so each read goes through the provider instead of
     * keeping a reference.
     */
    private val global get() = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]

    @Before
    fun setUp() {
        server = startGameServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun propertiesComeFromTheServerSettingsAndItsCounts() {
        val user = signIn()
        syncProperties()
        val bonus = global.universalBonus.value!!
        assertEquals("10,5,5", bonus.idiomConfigs!!.getConfigByCrowd()!!.keyA)
        assertEquals("0,0,100", bonus.luckyTurntableConfigs!!.configs!![0].keyF)
        assertEquals(1, bonus.newUserRedPackageConfig!!.userGetTimes)
        assertTrue(global.newUserRedPacketAvailable)
        assertEquals(0, global.signInInfo.value!!.hadSigned)

        // a new-user red packet (type 1), a sign-in reward (type 2) and a flop join
        AppViewModelProvider.getProvider()[NetProfitViewModel::class.java].addCoins(50, "", 1)
        // Polled with waitFor rather than asserted once; the expected running totals are 50, then
        // 50 + 30 = 80.
        waitFor("new-user coins") { user.balance() == 50 }
        user.claimReward(30, 2)
        waitFor("sign-in coins") { user.balance() == 80 }
        global.uploadCommonActivity("key_lucky_flop", true)
        waitFor("flop join") {
            // Properties are synced again on each attempt, since the join count only shows after a
            // new sync.
            syncProperties()
            global.commonActivity.value!!.activityInfos!!.any { it.activityType == "key_lucky_flop" && it.joinAmount == 1 }
        }
        // After the type-1 packet and the type-2 reward, the sign-in flag is expected to be set.
        // The new-user packet count is expected to drop from 1 to 0, which turns
        // newUserRedPacketAvailable off.
        assertEquals(1, global.signInInfo.value!!.hadSigned)
        assertEquals(0, global.universalBonus.value!!.newUserRedPackageConfig!!.userGetTimes)
        assertFalse(global.newUserRedPacketAvailable)
    }
}
