/*
 * Checks the level lottery. LotterySetting turns the bonus config's three strings into rates and
 * prize items, LevelLotteryManager keeps drawn tickets in the lottery_level table, and LotteryView
 * spins to one of eight slots and reports the item it drew. setBonus sets the config through
 * LotteryManager's global property view model. storeTickets writes rows through the manager's
 * private DAO and reruns its private initialize by reflection. spin clicks the start button, idles
 * 15 s, and returns both the callback's item and the slot it stopped on. A spin needs a valid
 * ticket: with none left, or all expired, it yields neither item nor slot.
 */
package com.alnoren.quizgame.function.lottery

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.syncProperties
import com.alnoren.quizgame.waitFor
import com.alnoren.quizgame.data.LotteryLevelDao
import com.alnoren.quizgame.function.lottery.LotterySetting.Item
import com.alnoren.quizgame.function.lottery.LotterySetting.LotteryType.LevelTaskType
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.net.bean.Config
import com.alnoren.quizgame.net.bean.CustomizeConfig
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.utils.TimeUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quizgame.app.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LotteryTest {
    private val itemIds = listOf(R.id.guess_dialog_level_lottery_item_1, R.id.guess_dialog_level_lottery_item_2,
        R.id.guess_dialog_level_lottery_item_3, R.id.guess_dialog_level_lottery_item_4, R.id.guess_dialog_level_lottery_item_5,
        R.id.guess_dialog_level_lottery_item_6, R.id.guess_dialog_level_lottery_item_7, R.id.guess_dialog_level_lottery_item_8)

    /**
     * Advances the main looper's clock by the given seconds, running whatever falls due; with 0 it
     * runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The server's bonus config reaches LotterySetting through its observer. */
    private fun setBonus(keyA: String, keyB: String, keyC: String) {
        // prepare comes first and the looper is drained, so the observer is in place before the
        // new value is set.
        LotterySetting.prepare()
        idle()
        LotteryManager.globalPropertyViewModel.universalBonus.value = UniversalBonusResponseBean.BonusDTO().apply {
            customizeConfig = CustomizeConfig().apply {
                configs = listOf(Config().also { it.keyA = keyA; it.keyB = keyB; it.keyC = keyC })
            }
        }
    }

    /**
     * Polls done up to 1000 times, sleeping 10 ms and draining the looper between tries, which
     * gives about 10 s before the test fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(1000) { if (done()) return; Thread.sleep(10); idle() }
        fail("timed out")
    }

    /** Stores tickets drawn ago millis before now in lottery_level, then has the manager load the table again. */
    private fun storeTickets(vararg agoMillis: Long) {
        // The manager's own first load has ended once it has posted its lists.
        LevelLotteryManager.ensureInitialized()
        idleUntil { LevelLotteryManager.cashLiveData.value != null }
        val manager = LevelLotteryManager::class.java
        // Rows go through the manager's own private lotteryDao, so they land in the same table the
        // manager loads.
        val dao = manager.getDeclaredField("lotteryDao").apply { isAccessible = true }.get(null) as LotteryLevelDao
        // The inserts run on LotteryManager.dbDispatcher and runBlocking waits for them, so every
        // row exists before initialize reloads; each cashTime is now minus its ago value.
        runBlocking(LotteryManager.dbDispatcher) {
            agoMillis.forEach { dao.insert(LotteryRecord().apply { cashTime = TimeUtil.currentTime() - it }) }
        }
        var loaded = false
        // initialize takes a callback, and loaded flips to true when the reload has finished.
        manager.getDeclaredMethod("initialize", Function0::class.java).apply { isAccessible = true }
            .invoke(LevelLotteryManager, { loaded = true })
        idleUntil { loaded }
    }

    private fun spin(): Pair<Item?, Int?> {
        var result: Item? = null
        val view = LotteryView(RuntimeEnvironment.getApplication()).apply { setResultBack { result = it } }
        view.findViewById<View>(R.id.guess_v_btn).performClick()
        idle(15)
        // A slot counts as landed if its background color equals this value; indexOfFirst gives -1
        // when none does, which becomes a null slot.
        val selectColor = 0xFFC23C25.toInt()
        val landed = itemIds.indexOfFirst { (view.findViewById<View>(it).background as GradientDrawable).color?.defaultColor == selectColor }
        return result to landed.takeIf { it >= 0 }
    }

    @Test fun prizeListIsFilledFromTheCustomizeConfig() {
        // keyA holds total, cash-in and cash-out rates; keyB lists coin items and keyC cash-out
        // items, each as two numbers joined by a colon and parsed into an Item. With cash-out rate
        // 0 the draw is a coin item; with cash-in 0, the single keyC entry is drawn.
        setBonus("10,10,0", "4:20, 6:40", "5:2")
        assertEquals(listOf(Item(false, 4, 20f), Item(false, 6, 40f), Item(true, 5, 2f)), LevelTaskType.config.settingList)
        assertEquals(Triple(10, 10, 0), LevelTaskType.config.run { Triple(totalRate, cashInRate, cashOutRate) })
        assertFalse(LotterySetting.drawItem(LevelTaskType)!!.isCashOut)
        setBonus("10,0,10", "4:20", "10:3")
        assertEquals(Item(true, 10, 3f), LotterySetting.drawItem(LevelTaskType))
    }

    @Test fun storedTicketSpinsAndPaysCoinsThenCashOut() {
        val user = UserInfo()
        AppViewModelProvider.getProvider()[UserViewModel::class.java].userInfoLiveData.value = user
        // Two tickets drawn 60 s and 30 s ago, both within the three minutes, pay for the two
        // spins below.
        storeTickets(60_000, 30_000)

        setBonus("10,10,0", "10:30", "")
        // The only coin item, worth 30, lands on slot 0 or 4 and credits the local user's coins at
        // once.
        val (coins, coinSlot) = spin()
        assertEquals(30f, coins!!.value)
        assertTrue(coinSlot in listOf(0, 4))
        assertEquals(30, user.coinInfoLiveData.value!!.existingCoin)

        setBonus("10,0,10", "", "10:5")
        val (cash, cashSlot) = spin()
        assertEquals(5f, cash!!.value)
        assertTrue(cashSlot in listOf(2, 6))
        // A cash-out leaves the coins at 30 and adds an active withdrawal of 5 to cashLiveData;
        // with both tickets spent, there is no next draw.
        assertEquals(30, user.coinInfoLiveData.value!!.existingCoin)
        assertTrue(LevelLotteryManager.cashLiveData.value!!.any { it.amount == 5 && it.isWithdrawActive })
        assertNull(LevelLotteryManager.getNextLuckDraw())
    }

    @Test fun theServersPrizesAreDrawnAndItsBalanceGetsTheCoins() {
        val server = startGameServer()
        try {
            signIn()
            LotterySetting.prepare()
            idle()
            syncProperties()
            // Ten tickets give the loop ten spins; spin().first!! fails the test if they run out
            // before a coin prize comes up.
            storeTickets(*LongArray(10) { 60_000 })
            val prizes = listOf(Item(false, 40, 100f), Item(false, 30, 200f), Item(true, 20, 1f), Item(true, 10, 5f))
            // 30 draws in 100 are cash-outs: spin until one pays coins
            val coins = generateSequence { spin().first!!.also { assertTrue(it in prizes) } }.first { !it.isCashOut }
            waitFor("the coins on the server") { signIn().balance() == coins.value.toInt() }
        } finally {
            server.stop()
        }
    }

    @Test fun ticketExpiresAfterThreeMinutes() {
        // A ticket 179 s old is still valid, but one stored 180 s ago is gone: there is no next
        // draw, and spin returns neither item nor slot.
        assertTrue(LotteryTicket(LotteryRecord().apply { cashTime = TimeUtil.currentTime() - 179_000 }).isCashValid)
        storeTickets(180_000)
        assertNull(LevelLotteryManager.getNextLuckDraw())
        setBonus("10,10,0", "10:30", "")
        assertEquals(null to null, spin())
    }
}
