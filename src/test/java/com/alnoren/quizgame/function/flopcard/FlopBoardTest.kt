/*
 * Tests the nine-card flop board of FlopActivity against the test server. setUp signs in, lets the
 * sign-in's property fetch finish, and writes prefs for a board with no card flipped, a last flip
 * made now and auto-open off. flopConfig then sets the day's flips before each activity opens. The
 * tests tap cards once the shake animation ends, then check the coins and the remaining count the
 * server reports. They also check that the board state survives a restart and resets a day later,
 * and that auto-open continues after a full board.
 */
package com.alnoren.quizgame.function.flopcard

import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.common.pref.PrefManager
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
import org.robolectric.shadows.ShadowDialog
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class FlopBoardTest {
    private lateinit var server: GameServerStandIn
    private lateinit var user: UserViewModel
    /**
     * A getter, so each use reads the view model from the provider at that moment.
     */
    private val global get() = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]

    @Before
    fun setUp() {
        server = startGameServer()
        user = signIn()
        syncProperties() // a fetch the sign-in started ends before the test sets its own values
        // The flipped state of the nine cards is held as a JSON array of booleans in board order;
        // all false is a fresh board.
        PrefManager.getInstance().put("key_flop_state", "[false,false,false,false,false,false,false,false,false]")
            .put("key_last_flop_time", System.currentTimeMillis()).put("key_is_auto_open_flop", false)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** A flip pays 7 coins; [total] flips a day, [joins] of them taken. */
    private fun flopConfig(total: Int, joins: Int) {
        global.universalBonus.value = UniversalBonusResponseBean.BonusDTO().apply {
            luckyRedPacketConfigs = CustomizeConfig().apply {
                configs = listOf(Config().apply { keyA = "7"; keyB = "7"; keyC = "$total" })
            }
        }
        // joinAmount is the flips already taken under key_lucky_flop; with 0, as in every test
        // here, the whole total is left.
        global.commonActivity.value = CommonActivityStatisticResponseBean.CommonDTO().apply {
            activityInfos = listOf(ActivityInfo().apply { activityType = "key_lucky_flop"; joinAmount = joins })
        }
    }

    /**
     * The nine FlopItemViews come back in board order, so index 4 is fl_five and index 0 is
     * fl_one.
     */
    private fun cards(activity: FlopActivity) = activity.findViewById<View>(R.id.flop_view)
        .let { v -> listOf(R.id.fl_one, R.id.fl_two, R.id.fl_three, R.id.fl_four, R.id.fl_five, R.id.fl_six,
            R.id.fl_seven, R.id.fl_eight, R.id.fl_nine).map { v.findViewById<FlopItemView>(it) } }

    private fun open() = Robolectric.buildActivity(FlopActivity::class.java).setup()

    @Test
    fun aTappedCardPaysItsCoinsAndTheServerCountsTheFlip() {
        flopConfig(50, 0)
        val activity = open().get()
        idle(7000) // the shake pass blocks taps
        cards(activity)[4].findViewById<View>(R.id.cl_flop).performClick()
        // 600 ms lets the flip animation end before its state is read.
        idle(600)
        assertTrue(cards(activity)[4].isFlipped())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idle(3000) // the coins fly to the wallet
        // The coins are paid through the server, so the test polls the balance.
        waitFor("coins of the flip") { user.balance() == 7 }
        // 50 flips minus the one just made leaves 49 on the label.
        assertEquals(activity.getString(R.string.remain_red_packet, 49),
            activity.findViewById<TextView>(R.id.tv_remain_red_packet).text.toString())
        // the flip read back from the server: 50 a day (its settings) minus 1
        waitFor("the flip counted") {
            // Each poll syncs the properties again, so remainingFlops reaches 49 once the server
            // has counted the flip.
            syncProperties()
            FlopCardManager.remainingFlops.value == 49
        }
    }

    @Test
    fun aSecondShakePassRunsOverTheCardsLeftAfterAFlip() {
        flopConfig(50, 0)
        val activity = open().get()
        idle(7000)
        cards(activity)[4].findViewById<View>(R.id.cl_flop).performClick()
        idle(600)
        ShadowDialog.getLatestDialog().dismiss()
        // start() runs another shake pass; after it the one flipped card is still the only flipped
        // card.
        activity.findViewById<FlopView>(R.id.flop_view).start()
        idle(7000)
        assertEquals(1, cards(activity).count { it.isFlipped() })
    }

    @Test
    fun theBoardSurvivesARestartAndIsNewOnANewDay() {
        flopConfig(5, 0)
        var controller = open()
        // 5 flips left: cards 1-5 open to flips, 6-9 shown flipped
        assertEquals(listOf(false, false, false, false, false, true, true, true, true), cards(controller.get()).map { it.isFlipped() })
        // The shake ends before card 0 is tapped.
        idle(5000)
        cards(controller.get())[0].findViewById<View>(R.id.cl_flop).performClick()
        idle(600)
        ShadowDialog.getLatestDialog().dismiss()
        // The activity is destroyed; the next open still shows card 0 flipped, so the state
        // outlives the activity.
        controller.pause().stop().destroy()

        controller = open()
        assertEquals(listOf(true, false, false, false, false, true, true, true, true), cards(controller.get()).map { it.isFlipped() })
        controller.pause().stop().destroy()

        // Moving the last flip a full day back makes the next open a new day: card 0 is open again
        // and the board matches a fresh one.
        FlopCardManager.lastFlopTime = System.currentTimeMillis() - 24 * 3600_000L
        flopConfig(5, 0)
        assertEquals(listOf(false, false, false, false, false, true, true, true, true), cards(open().get()).map { it.isFlipped() })
    }

    @Test
    fun autoOpenGoesOnAfterAFullBoard() {
        // Auto-open on and eight of nine cards flipped: only the last card is left to open.
        FlopCardManager.isAutoOpenFlop = true
        PrefManager.getInstance().put("key_flop_state", "[true,true,true,true,true,true,true,true,false]")
        flopConfig(50, 0)
        val activity = open().get()
        // the last card opens by itself after its shake; its reward starts the full board over
        idle(1500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The reward dialog shows over a board that has started over, with no card flipped.
        assertTrue(cards(activity).none { it.isFlipped() })
        // closing the dialog without a reward opens another card
        ShadowDialog.getLatestDialog().dismiss()
        // 600 ms covers the flip of the card that opens by itself.
        idle(600)
        assertEquals(1, cards(activity).count { it.isFlipped() })
    }
}
