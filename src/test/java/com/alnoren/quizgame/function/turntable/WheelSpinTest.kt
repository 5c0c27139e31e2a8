/*
 * Runs TurntableFragment in a plain AppCompatActivity, with a Config placed in the app-wide bonus,
 * ads on and a game server running. In wheel()'s config, keyF weights the coin, gift and envelope
 * slots; keyB sets the coin slot's coins, keyC the envelope's and keyD the box's. Each host is
 * kept so tearDown can destroy it. spin() clicks start and runs the looper long enough for the
 * five-second spin to end. Results are read from the latest AddCoinDialog and from the balance on
 * the server.
 */
package com.alnoren.quizgame.function.turntable

import android.widget.TextView
import adstandin.AdPlaceholder
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.TurntableEnvelopeDialog
import com.alnoren.quizgame.dialog.adsEnabled
import com.alnoren.quizgame.dialog.click
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.dialog.latestDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.Config
import com.alnoren.quizgame.net.bean.CustomizeConfig
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import quizgame.app.R

/** The wheel's jobs: a spin by the keyF weights and its dialog, doubling, extra spins, treasure boxes. */
@RunWith(RobolectricTestRunner::class)
class WheelSpinTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private lateinit var server: GameServerStandIn
    private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

    @Before
    fun setUp() {
        server = startGameServer()
        PrefManager.getInstance().put("key_turntable_lottery_save_time", null)
        // With ads on, video buttons run through AdPlaceholder's show delay before paying.
        adsEnabled(true)
    }

    @After
    fun tearDown() {
        // the wheel observes the app-wide bonus config: its hosts go with the test
        hosts.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    private fun wheel(keyA: String = "10,5,5", keyB: String = "40,40", keyF: String = "100,0,0"): TurntableFragment {
        val config = Config().also { it.keyA = keyA; it.keyB = keyB; it.keyC = "30,30"; it.keyD = "70,70"; it.keyF = keyF }
        // The fragment reads its config from this shared value, which is why the hosts are
        // destroyed after each test.
        AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].universalBonus.value =
            UniversalBonusResponseBean.BonusDTO().also { it.luckyTurntableConfigs = CustomizeConfig().also { c -> c.configs = listOf(config) } }
        val fragment = TurntableFragment()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { hosts += it }
        // The theme is set before setup(), so the fragment's views are inflated with AppTheme.
        host.get().setTheme(R.style.AppTheme)
        // commitNow makes the fragment's view exist by the time wheel() returns.
        host.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun TurntableFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun TurntableFragment.spin() {
        requireView().findViewById<TextView>(R.id.btn_start).performClick()
        // 5100 ms covers the 5000 ms spin measured in WheelViewTest, plus a margin for the end
        // callback.
        idle(5100)
    }

    private fun coinsShown() = (latestDialog() as AddCoinDialog).findViewById<TextView>(R.id.tv_add_content).text.toString()

    @Test
    fun coinSlotPaysKeyBsCoinsToTheBalanceAndDoublingTriples() {
        val user = signIn()
        val wheel = wheel()
        wheel.spin()
        // One of keyA's 10 spins is used.
        assertEquals("剩余 9 次", wheel.text(R.id.tv_remaining_num))
        val first = latestDialog() as AddCoinDialog
        assertEquals("恭喜获得40金币", coinsShown())
        idle(3000)
        // The slot's 40 coins from keyB reach the server balance.
        waitFor("coins on the server") { user.balance() == 40 }
        first.click(R.id.ll_double_reward)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertTrue(latestDialog() !== first)
        // Doubling shows 40 × 3 = 120 in a new dialog.
        assertEquals("恭喜获得120金币", coinsShown())
        idle(3000)
        // The server balance reaches 40 + 120 = 160.
        waitFor("doubled coins on the server") { user.balance() == 160 }
    }

    @Test
    fun envelopeAndGiftSlotsFollowTheWeights() {
        val envelope = wheel(keyF = "0,0,100")
        envelope.spin()
        val dialog = latestDialog() as TurntableEnvelopeDialog
        dialog.click(R.id.iv_btn_open)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // The envelope, opened through its video, pays keyC's 30.
        assertEquals("恭喜获得30金币", coinsShown())

        val gift = wheel(keyF = "0,100,0")
        gift.spin()
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // The gift slot needs no click: after its video, the dialog shows 40.
        assertEquals("恭喜获得40金币", coinsShown())
    }

    @Test
    fun withoutSpinsTheToastShowsAndAVideoAddsSpins() {
        // keyA "0,5,1" means no spins, 5 spins per video and one video.
        val wheel = wheel(keyA = "0,5,1")
        wheel.spin()
        assertEquals(wheel.getString(R.string.turntable_video_tip), ShadowToast.getTextOfLatestToast())
        wheel.requireView().findViewById<TextView>(R.id.btn_power).performClick()
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // The one video adds 5 spins and leaves 0 videos.
        assertEquals("剩余 5 次", wheel.text(R.id.tv_remaining_num))
        assertEquals("剩余 0 次", wheel.text(R.id.tv_reward_num))
        wheel.requireView().findViewById<TextView>(R.id.btn_power).performClick()
        // With no videos left, the power button only shows the no-times toast.
        assertEquals(wheel.getString(R.string.turntable_no_times_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBoxOpensOnceItsSpinsAreReached() {
        val wheel = wheel()
        // Five spins reach the first box; ?. skips the dismiss when no dialog is shown.
        repeat(5) { wheel.spin(); latestDialog()?.dismiss() }
        // A selected label marks the first box as reachable.
        assertTrue(wheel.requireView().findViewById<TextView>(R.id.tv_treasure_1).isSelected)
        wheel.requireView().findViewById<android.view.View>(R.id.iv_treasure_1).performClick()
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // Opening the box pays keyD's 70 after its video.
        assertEquals("恭喜获得70金币", coinsShown())
        // This stored flag is the one WheelDailyStateTest sees reset on a new day.
        assertTrue(PrefManager.getInstance().getBoolean("key_turntable_lottery_treasure_opened_1", false))
        assertEquals(android.view.View.VISIBLE, wheel.requireView().findViewById<android.view.View>(R.id.iv_treasure_opened_1).visibility)
    }
}
