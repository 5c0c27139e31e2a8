/*
 * Drives AddCoinDialog against a game server with ads switched on or off. It covers the award text
 * and coin counter, the credit to the server balance, and the double reward through a rewarded
 * video. It also covers the native ad with the interstitial that follows the close, and the rain
 * entry that finishes its host. The callback records confirm and cancel into events in call order.
 * The server is started before each test and stopped after it.
 */
package com.alnoren.quizgame.dialog

import android.view.View
import android.widget.TextView
import adstandin.AdPlaceholder
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.waitFor
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class DialogCoinTest {
    private lateinit var server: GameServerStandIn
    private val events = mutableListOf<String>()
    private val callback = object : AddCoinDialog.Callback {
        override fun onConfirm() { events += "confirm" }
        override fun onCancel() { events += "cancel" }
    }

    @Before
    fun setUp() {
        server = startGameServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun coinsFlyToTheBalanceThenTheDialogClosesAfterItsCountdown() {
        val user = signIn()
        adsEnabled(false)
        val dialog = AddCoinDialog(dialogHost(), "test", 300, 2, callback = callback)
        dialog.show()
        // Confirm is reported as soon as the dialog shows, before the counter has moved.
        assertEquals(listOf("confirm"), events)
        assertEquals("恭喜获得300金币", dialog.findViewById<TextView>(R.id.tv_add_content).text.toString())
        // The counter starts at 0 and reaches 300 only after the looper is advanced.
        assertEquals("0", dialog.findViewById<TextView>(R.id.tv_coin).text.toString())

        // After three seconds of looper time the counter shows 300, the server balance is credited
        // and the close button is visible.
        idle(3000)
        waitFor("coins on the server") { user.balance() == 300 }
        assertEquals("300", dialog.findViewById<TextView>(R.id.tv_coin).text.toString())
        // The line pairs the 300-coin balance with 0.03 yuan.
        assertEquals("我的金币：300 ≈ 0.03元", dialog.findViewById<TextView>(R.id.tv_my_coin).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)

        // Closing reports cancel after the earlier confirm and dismisses the dialog.
        dialog.click(R.id.iv_close)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("confirm", "cancel"), events)
    }

    @Test
    fun doublingPaysTheRewardedVideosMultiple() {
        adsEnabled(true)
        var rate = 0f
        var closed: Boolean? = null
        val dialog = AddCoinDialog(dialogHost(), "test", 100, 9, callback = callback)
            .setResultCallback { it: Float -> rate = it }
            .setDismissCallback { _, flag -> closed = flag }
        dialog.show()
        // The first idle runs the pending work of the tap, and the second lets the placeholder
        // video run its full time. The rate handed back is 1 and the dialog dismisses with true.
        dialog.click(R.id.ll_double_reward)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(1f, rate)
        assertFalse(dialog.isShowing)
        assertEquals(true, closed)
    }

    @Test
    fun nativeAdOfItsTypeShowsAndTheInterstitialFollowsTheClose() {
        adsEnabled(true)
        val host = dialogHost()
        val dialog = AddCoinDialog(host, "step", 50, 4, false, callback).apply { show() }
        idle()
        val ad = dialog.findViewById<android.view.ViewGroup>(R.id.fl_ad_container)
        // With ads on, the native ad container holds one ad view once the looper has run.
        assertEquals(1, ad.childCount)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.fl_ad_parent_container).visibility)
        idle(3000)
        dialog.click(R.id.iv_close)
        val content = host.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The newest view on the host's content after the close is the interstitial placeholder,
        // so closing this dialog brings up an interstitial over its host.
        assertTrue((content.getChildAt(content.childCount - 1) as TextView).text.contains("Ad placeholder (13)"))
    }

    @Test
    fun rainEndWithoutWayHomeFinishesTheRain() {
        adsEnabled(false)
        val host = dialogHost()
        var closed: Boolean? = null
        // With canBackMainPage false, the go-back button is hidden, and continue dismisses with
        // true and finishes the host activity.
        val dialog = AddCoinDialog(host, "rain", 80, 8, false, callback, canBackMainPage = false)
            .setDismissCallback { _, flag -> closed = flag }
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_go_back).visibility)
        dialog.click(R.id.iv_continue)
        assertEquals(true, closed)
        assertTrue(host.isFinishing)
    }
}
