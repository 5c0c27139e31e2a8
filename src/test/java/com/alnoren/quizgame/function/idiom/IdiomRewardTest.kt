/*
 * Checks RewardGainedDialog against the test server. Showing it pays the stage's coins to the
 * signed-in user. Its double button plays a rewarded video that raises the reward to three times,
 * and both balances are read from the server.
 */
package com.alnoren.quizgame.function.idiom

import adstandin.AdPlaceholder
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.dialog.click
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.function.idiom.view.RewardGainedDialog
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.waitFor
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class IdiomRewardTest {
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
    fun stageCoinsReachTheBalanceAndTheRewardedVideoMakesThemThreeTimes() {
        val user = signIn()
        // The arguments 2 and 25 set the two stages still to go before the packet and the 25
        // coins, as the text and balance below show.
        val dialog = RewardGainedDialog(dialogHost(), "IdiomFragment", 2, 25).apply { show() }
        assertEquals("再闯2关可拆红包", dialog.findViewById<TextView>(R.id.tv_desc1).text.toString())
        // Each poll advances the looper 500 ms so the payment request can finish.
        waitFor("stage coins") { idle(500); user.balance() == 25 }

        dialog.click(R.id.ll_double_reward)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // 25 times 3 gives 75, and the double button hides after its use.
        assertEquals("恭喜获得75金币", dialog.findViewById<TextView>(R.id.tv_desc2).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_double_reward).visibility)
        // The total is 75, three times 25, so the video adds 50 to the 25 already paid.
        waitFor("video coins") { idle(500); user.balance() == 75 }
    }
}
