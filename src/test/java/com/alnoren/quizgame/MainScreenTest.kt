package com.alnoren.quizgame

import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var server: GameServerStandIn

    @Before
    fun setUp() {
        server = startGameServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun mainScreenSignsInAndFetchesTheGlobalProperties() {
        val global = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
        global.universalBonus.value = null
        global.signInInfo.value = null
        userViewModel().userInfoLiveData.value = null

        val activity = Robolectric.buildActivity(ReadableMainActivity::class.java).setup().get()
        waitFor("global properties") {
            global.universalBonus.value != null && global.signInInfo.value != null && userViewModel().balance() != null
        }
        assertEquals(0, userViewModel().balance())
        assertEquals("1", global.universalBonus.value!!.luckyRedPacketConfigs!!.configs!![0].keyA)
        assertEquals(0, global.signInInfo.value!!.hadSigned)
        activity.finish()
    }
}
