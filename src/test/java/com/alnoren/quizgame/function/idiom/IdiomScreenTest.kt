/*
 * Runs the idiom tab of ReadableMainActivity end to end against the game server from
 * startGameServer. Stamina, reward count, progress and the last refresh time are written to
 * PrefManager before the activity is built. The test then answers through the option tiles and
 * reads dialogs, preferences and the user's balance. setUp clears the user info so idiomTab's wait
 * for a balance is not met by an earlier test's user, and tearDown closes the activity and stops
 * the server. Helpers find the blank cell's word to pick a right or wrong tile, and parse the coin
 * amount out of a reward dialog's text.
 */
package com.alnoren.quizgame.function.idiom

import adstandin.AdPlaceholder
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.closeAfterFetch
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.dialog.click
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.dialog.latestDialog
import com.alnoren.quizgame.function.idiom.IdiomFragment.Companion.KEY_LAST_STAMINA_REFRESH_TIME
import com.alnoren.quizgame.function.idiom.IdiomFragment.Companion.KEY_PROGRESS
import com.alnoren.quizgame.function.idiom.IdiomFragment.Companion.KEY_STAMINA
import com.alnoren.quizgame.function.idiom.IdiomFragment.Companion.KEY_STAMINA_REWARD_COUNT
import com.alnoren.quizgame.function.idiom.view.EnvelopeProgressView
import com.alnoren.quizgame.function.idiom.view.GridItemView
import com.alnoren.quizgame.function.idiom.view.IdiomGridLayout
import com.alnoren.quizgame.function.idiom.view.RedEnvelopeDialog
import com.alnoren.quizgame.function.idiom.view.RewardGainedDialog
import com.alnoren.quizgame.function.idiom.view.WordOptionsLayout
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.userViewModel
import com.alnoren.quizgame.waitFor
import com.cs.statistic.StatisticsManager
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class IdiomScreenTest {
    private lateinit var server: GameServerStandIn
    private var main: ActivityController<ReadableMainActivity>? = null
    private val prefs get() = PrefManager.getInstance()

    @Before
    fun setUp() {
        server = startGameServer()
        userViewModel().userInfoLiveData.value = null
    }

    @After
    fun tearDown() {
        main?.closeAfterFetch()
        server.stop()
    }

    /** The main screen with the idiom tab, once a stage is on the grid and the user is in. */
    private fun idiomTab(stamina: Int, refreshedToday: Boolean = true, progress: Int = 0): View {
        // A refresh time of 1 ms after the epoch is never today, which makes the screen treat the
        // start as a new day; the reward count always starts at 5.
        prefs.putInt(KEY_STAMINA, stamina).putInt(KEY_STAMINA_REWARD_COUNT, 5).putInt(KEY_PROGRESS, progress)
            .putLong(KEY_LAST_STAMINA_REFRESH_TIME, if (refreshedToday) System.currentTimeMillis() else 1L)
        main = Robolectric.buildActivity(ReadableMainActivity::class.java).setup()
        // single fails if the main screen holds no idiom fragment or more than one.
        val view = main!!.get().supportFragmentManager.fragments.filterIsInstance<IdiomFragment>().single().requireView()
        // Seven grid children is the cell count of the server's stage; together with a known
        // balance, it marks the screen as ready.
        waitFor("a stage and the user") {
            view.findViewById<IdiomGridLayout>(R.id.grid_layout).childCount == 7 && userViewModel().balance() != null
        }
        return view
    }

    /**
     * A key that was never written reads as 0.
     */
    private fun pref(key: String): Int = prefs.get(key, 0)

    /**
     * Takes the first run of digits in tv_desc2 as the coin amount; the !! fails the test if the
     * text has none.
     */
    private fun android.app.Dialog.coins() =
        Regex("\\d+").find(findViewById<TextView>(R.id.tv_desc2).text)!!.value.toInt()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tiles() = findViewById<WordOptionsLayout>(R.id.word_options_layout).let { o ->
        (0 until o.childCount).map { o.getChildAt(it) }
    }

    /**
     * The answer is the word of the cell whose initialState is BLANK, which stays so after a wrong
     * fill, so this can be called again. With right true it clicks the tile with that word,
     * otherwise the first tile with any other word.
     */
    private fun View.answer(right: Boolean) {
        val grid = findViewById<IdiomGridLayout>(R.id.grid_layout)
        val answer = (0 until grid.childCount).map { (grid.getChildAt(it) as GridItemView).gridItem!! }
            .single { it.initialState == GridItem.ItemState.BLANK }.word
        tiles().first { (it.findViewById<TextView>(R.id.tv_idiom_word).text == answer) == right }.performClick()
    }

    @Test
    fun aSolvedStageCostsOneStaminaAndShowsTheReward() {
        Seq103OperationStatistic.setEnabled(true) // the user has agreed: game records go to the statistics stand-in
        val earlier = StatisticsManager.lastRecords().toSet()
        val view = idiomTab(stamina = 10)
        assertEquals("体力：10", view.text(R.id.tv_stamina_left))
        view.answer(right = false)
        // Waits for a record added during this test that carries the answer-click event, showing
        // that the wrong answer was recorded.
        waitFor("the answer's record") { StatisticsManager.lastRecords().any { it !in earlier && it.data.contains("||idioms_answer_click||") } }
        idle(1000)
        // Even after a second of idling, a wrong answer brings no reward dialog.
        assertTrue(latestDialog() !is RewardGainedDialog)
        view.answer(right = true)
        idle(1000)
        assertTrue(latestDialog() is RewardGainedDialog && latestDialog()!!.isShowing)
        // Only the solved stage costs stamina: after the wrong answer it was still 10, after the
        // right one it is 9 in both the preference and the label.
        assertEquals(9, pref(KEY_STAMINA))
        assertEquals("体力：9", view.text(R.id.tv_stamina_left))
        // keyB of the server's idiom config: 20..30 coins, settled once the coins have flown
        val coins = latestDialog()!!.coins()
        assertTrue(coins in 20..30)
        // Each retry idles 500 ms first, so the looper can run the steps that settle the coins
        // before the balance is compared.
        waitFor("stage coins") { idle(500); userViewModel().balance() == coins }
    }

    @Test
    fun atProgressFourTheEnvelopeOpensAndPays() {
        // At progress 4, one more solved stage reaches the fifth envelope: closing the reward
        // dialog with continue opens RedEnvelopeDialog and stores progress 5.
        val view = idiomTab(stamina = 10, progress = 4)
        view.answer(right = true)
        idle(1000)
        val stageCoins = latestDialog()!!.coins()
        latestDialog()!!.click(R.id.tv_continue)
        idle()
        val envelope = latestDialog() as RedEnvelopeDialog
        assertTrue(envelope.isShowing)
        assertEquals(5, pref(KEY_PROGRESS))

        envelope.click(R.id.iv_btn_open)
        idle()
        assertEquals(View.VISIBLE, envelope.findViewById<View>(R.id.cl_envelope_opened).visibility)
        // The fifth child of ll_container must be an EnvelopeProgressView, and it must have state
        // 1 once the envelope is open.
        val progressEnvelope = view.findViewById<android.view.ViewGroup>(R.id.ll_container).getChildAt(4)
        assertTrue(progressEnvelope is EnvelopeProgressView && progressEnvelope.state == 1)
        // keyC: 100..300 coins
        val envelopeCoins = envelope.coins()
        assertTrue(envelopeCoins in 100..300)
        // Idles for AdPlaceholder.SHOW_MILLIS so the ad run on opening can end; the balance must
        // then hold both payouts, stage coins plus envelope coins.
        idle(AdPlaceholder.SHOW_MILLIS)
        waitFor("envelope coins") { idle(500); userViewModel().balance() == stageCoins + envelopeCoins }
    }

    @Test
    fun withoutStaminaTheNoStaminaViewShowsUntilAVideoAddsFive() {
        val view = idiomTab(stamina = 0)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tv_no_stamina).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.grid_layout).visibility)
        assertEquals("体力不足，看视频补充体力吧", view.text(R.id.tv_no_stamina))

        // Fetching stamina plays a rewarded video; once it ends, stamina is 5, the reward count
        // drops from 5 to 4, and the grid is back in place of the no-stamina text.
        view.findViewById<View>(R.id.tv_fetch_stamina).performClick()
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(5 to 4, pref(KEY_STAMINA) to pref(KEY_STAMINA_REWARD_COUNT))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.grid_layout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_no_stamina).visibility)
    }

    @Test
    fun aNewServerDayRefillsStaminaToTheLimit() {
        // refreshedToday false stores an old refresh time, so opening the tab refills stamina from
        // 2 to 10.
        val view = idiomTab(stamina = 2, refreshedToday = false)
        assertEquals(10, pref(KEY_STAMINA))
        assertEquals("体力：10", view.text(R.id.tv_stamina_left))
    }
}
