/*
 * Launches the main screen against a fresh server. It checks that the screen signs in, fetches the
 * global properties, and shows a coin gain made elsewhere in the step tab's coin text.
 */
package com.alnoren.quizgame

import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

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
    fun mainScreenSignsInFetchesTheGlobalPropertiesAndSharesTheBalance() {
        val global = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
        global.universalBonus.value = UniversalBonusResponseBean.BonusDTO() // the wheel tab reads it: empty, not null
        // Cleared because the view models outlive a test; waitFor below must see values that this
        // screen fetched.
        global.signInInfo.value = null
        userViewModel().userInfoLiveData.value = null

        // setup takes the activity through create, start and resume, which starts the sign-in and
        // the property fetch.
        val screen = Robolectric.buildActivity(ReadableMainActivity::class.java).setup()
        waitFor("global properties") {
            global.universalBonus.value!!.luckyRedPacketConfigs != null && global.signInInfo.value != null && userViewModel().balance() != null
        }
        assertEquals(0, userViewModel().balance())
        assertEquals("1", global.universalBonus.value!!.luckyRedPacketConfigs!!.configs!![0].keyA)
        assertEquals(0, global.signInInfo.value!!.hadSigned)

        // a gain made on the idiom tab shows on the step tab
        AppViewModelProvider.getProvider()[NetProfitViewModel::class.java].addCoins(120, "idiom", 11)
        waitFor("balance 120") { userViewModel().balance() == 120 }
        screen.get().findViewById<View>(R.id.tab_step).performClick()
        // tv_coin is looked up as nullable because it may not exist until the tab's view is made.
        waitFor("the step tab") { screen.get().findViewById<TextView?>(R.id.tv_coin)?.text?.toString() == "120" }
        // The screen is ended only after its fetch, since later tests in this process share the
        // view models.
        screen.closeAfterFetch()
    }
}
