/*
 * Drives the withdraw flow against the test game server. With a balance of 0, the withdraw
 * dialog's action button opens CoinLimitDialog. Its video pays 10000 coins and adds one to
 * WithdrawHelper's count, and the next tap opens VideoTaskDialog showing that count. A second test
 * shows VideoTaskDialog closing after the video that meets its target. setUp starts the server and
 * turns ads on, and tearDown stops the server so the next test can start its own.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.app.Dialog
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.function.withdraw.WithdrawHelper
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.waitFor
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R
import quizgame.app.databinding.DialogVideoTaskBinding
import quizgame.app.databinding.DialogWithdrawBinding

@RunWith(RobolectricTestRunner::class)
class DialogWithdrawTest {
    private lateinit var server: GameServerStandIn

    @Before
    fun setUp() {
        server = startGameServer()
        adsEnabled(true)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Finds a dialog's data binding through any view in its layout; the !! fails the test when
     * that view is not bound.
     */
    private fun <B : androidx.databinding.ViewDataBinding> Dialog.binding(anyId: Int): B =
        DataBindingUtil.findBinding(findViewById(anyId))!!

    /** Lets the rewarded video run out, then closes the coin dialog it opened once its countdown is over. */
    private fun watchVideoThenCloseCoins(): AddCoinDialog {
        // idle() starts the video, SHOW_MILLIS lets it play out, and the coin dialog it opens is
        // then the latest dialog.
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        val coins = latestDialog() as AddCoinDialog
        // The 3 seconds let the coin dialog's countdown end before its close button is clicked.
        idle(3000)
        coins.click(R.id.iv_close)
        return coins
    }

    @Test
    fun tooFewCoinsLeadToTheVideoThatPaysThemThenToTheVideoTask() {
        val user = signIn()
        val withdraw = WithdrawDialog(dialogHost(), "charge", "1").apply { show() }
        // Three items means the server's withdraw options arrived and were bound.
        waitFor("withdraw options") { withdraw.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 3 }
        assertEquals("0", withdraw.findViewById<TextView>(R.id.tv_gold).text.toString())
        // With 0 coins the action button opens the coin limit dialog instead of withdrawing.
        withdraw.binding<DialogWithdrawBinding>(R.id.tv_gold).ivActionButton.performClick()

        // The count is read before the video so the check can show it adds exactly one.
        val videos = WithdrawHelper.currentCount()
        val limit = latestDialog() as CoinLimitDialog
        limit.click(R.id.tv_btn)
        watchVideoThenCloseCoins()
        // The balance comes from the server, so the test polls for it instead of reading it once.
        waitFor("coins of the video") { user.balance() == 10000 }
        assertEquals(videos + 1, WithdrawHelper.currentCount())
        assertEquals("10000", withdraw.findViewById<TextView>(R.id.tv_gold).text.toString())
        // the full-screen video after the coins, then the dialog closes
        idle(AdPlaceholder.SHOW_MILLIS)
        assertFalse(limit.isShowing)

        withdraw.binding<DialogWithdrawBinding>(R.id.tv_gold).ivActionButton.performClick()
        val task = latestDialog() as VideoTaskDialog
        // The label shows the count so far over the target of 100.
        assertEquals("${videos + 1}/100", task.findViewById<TextView>(R.id.tv_video_count).text.toString())
    }

    @Test
    fun videoTaskClosesOnceTheTargetIsMet() {
        signIn()
        val videos = WithdrawHelper.currentCount()
        // The target is one above the current count, so a single video meets it.
        val task = VideoTaskDialog(dialogHost(), "charge", "1", videos + 1).apply { show() }
        assertEquals("$videos/${videos + 1}", task.findViewById<TextView>(R.id.tv_video_count).text.toString())
        // tvTipOne starts the rewarded video.
        task.binding<DialogVideoTaskBinding>(R.id.tv_video_count).tvTipOne.performClick()
        watchVideoThenCloseCoins()
        // the label counts the video just watched
        assertEquals("${videos + 1}/${videos + 1}", task.findViewById<TextView>(R.id.tv_video_count).text.toString())
        idle(AdPlaceholder.SHOW_MILLIS)
        assertFalse(task.isShowing)
    }
}

