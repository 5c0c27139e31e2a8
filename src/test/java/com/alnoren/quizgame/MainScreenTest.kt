package com.alnoren.quizgame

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
    fun mainScreenStartsAndSignsTheUserIn() {
        userViewModel().userInfoLiveData.value = null

        val activity = Robolectric.buildActivity(ReadableMainActivity::class.java).setup().get()
        waitFor("sign-in") { userViewModel().balance() != null }
        assertEquals(0, userViewModel().balance())
        activity.finish()
    }
}
