/*
 * Plays red packet rain rounds in RedPacketRainActivity against the game server, with a signed-in
 * user, synced properties and ads on. Each test writes the rain config and the day's join count
 * into GlobalPropertyViewModel before building the activity. items lists the children of rp_rain,
 * the falling packets and bombs. rainStarts idles in 100 ms steps until the first of them appears.
 * The tests cover paying the tapped total, the bomb dialog, the no-rounds view, and leaving during
 * the loading bar.
 */
package com.alnoren.quizgame.function.redpacketrain

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.balance
import adstandin.AdPlaceholder
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.RpRainBombDialog
import com.alnoren.quizgame.dialog.adsEnabled
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.bean.ActivityInfo
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean
import com.alnoren.quizgame.net.bean.Config
import com.alnoren.quizgame.net.bean.CustomizeConfig
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.syncProperties
import com.alnoren.quizgame.waitFor
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class RainRoundTest {
    private lateinit var server: GameServerStandIn
    private lateinit var user: UserViewModel
    private val global get() = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]

    @Before
    fun setUp() {
        server = startGameServer()
        user = signIn()
        syncProperties() // a fetch the sign-in started ends before the test sets its own values
        adsEnabled(true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** 2 rounds a day, [joins] taken; a 3 s round of 6 items, [bombs] of them bombs, the packets worth 5 coins. */
    private fun rainConfig(joins: Int, bombs: Int) {
        global.universalBonus.value = UniversalBonusResponseBean.BonusDTO().apply {
            luckyRedPacketConfigs = CustomizeConfig().apply {
                configs = listOf(Config().apply { keyD = "2"; keyE = "5,5"; keyF = "3,6,$bombs" })
            }
        }
        // With joins = 2, both of the two daily rounds are taken, which the no-times test relies
        // on.
        global.commonActivity.value = CommonActivityStatisticResponseBean.CommonDTO().apply {
            activityInfos = listOf(ActivityInfo().apply { activityType = "key_red_packet_rain"; joinAmount = joins })
        }
    }

    private fun items(activity: RedPacketRainActivity) = activity.findViewById<ViewGroup>(R.id.rp_rain)
        .let { rain -> (0 until rain.childCount).map { rain.getChildAt(it) } }

    /** Loading, then 3-2-1, then the rain. */
    private fun rainStarts(activity: RedPacketRainActivity) {
        // At most 80 steps of 100 ms, 8 s of clock for loading and the countdown; it gives up
        // silently, and the assertions after it catch a rain that never started.
        for (i in 0 until 80) if (items(activity).isEmpty()) idle(100)
    }

    @Test
    fun tappedPacketsAddUpAndTheEndPaysTheTotal() {
        rainConfig(0, 0)
        val activity = Robolectric.buildActivity(RedPacketRainActivity::class.java).setup().get()
        rainStarts(activity)
        assertEquals(6, items(activity).size)
        // each packet falls on a path inside the rain's width
        idle(500)
        val rain = activity.findViewById<View>(R.id.rp_rain)
        // Checked after 500 ms, so the packets have been laid out and are moving.
        assertTrue(items(activity).all { it.x >= 0 && it.x + it.width <= rain.width })
        // Four packets at 5 coins each make tv_coin read 20.
        items(activity).take(4).forEach { it.findViewById<View>(R.id.iv_rp).performClick() }
        assertEquals("20", activity.findViewById<TextView>(R.id.tv_coin).text.toString())
        // the round ends; the bonus dialog's video (ratio 1) and the coin dialog pay the 20 coins
        idle(3000 + 1000 + AdPlaceholder.SHOW_MILLIS)
        assertTrue(ShadowDialog.getLatestDialog() is AddCoinDialog)
        idle(3000)
        waitFor("coins of the round") { user.balance() == 20 }
        // One of the two daily rounds has been used, leaving 1.
        assertEquals(1, RedPacketRainManager.remainRpRainTimes.value)
    }

    @Test
    fun aBombOpensTheBombDialog() {
        // With 6 bombs among 6 items every item is a bomb, so the first item has an iv_bomb to
        // tap.
        rainConfig(0, 6)
        val activity = Robolectric.buildActivity(RedPacketRainActivity::class.java).setup().get()
        rainStarts(activity)
        items(activity)[0].findViewById<View>(R.id.iv_bomb).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is RpRainBombDialog)
    }

    @Test
    fun noRoundsLeftShowsTheNoTimesView() {
        rainConfig(2, 0)
        val activity = Robolectric.buildActivity(RedPacketRainActivity::class.java).setup().get()
        // Idles 6 s, enough for a round to have started if one were allowed; with none left, the
        // no-times view shows, the ready view stays gone, and no items are added.
        idle(6000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_no_times).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_rp_ready).visibility)
        assertEquals(0, items(activity).size)
    }

    @Test
    fun backDuringTheLoadingBarStartsNoRound() {
        rainConfig(0, 0)
        ShadowChoreographer.setPaused(true) // the loading bar moves with the clock only
        val controller = Robolectric.buildActivity(RedPacketRainActivity::class.java).setup()
        idle(500)
        // Back is pressed 500 ms in and the activity is destroyed; 6 s later the ready view is
        // still gone and no rain has started.
        controller.get().findViewById<View>(R.id.iv_rain_back).performClick()
        controller.pause().stop().destroy()
        idle(6000)
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.cl_rp_ready).visibility)
        assertEquals(0, items(controller.get()).size)
    }
}
