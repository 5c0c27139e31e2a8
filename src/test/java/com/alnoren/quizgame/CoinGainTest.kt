/*
 * Checks coin changes against a fresh game server per test. A gain made on the client is stored by
 * the server and read back on the next sign-in. A spend beyond a zero balance is refused, and the
 * balance stays unchanged.
 */
package com.alnoren.quizgame

import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.main.NetProfitViewModel
import gameserver.GameServerStandIn
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoinGainTest {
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
    fun coinGainIsKeptByTheServerAndComesBackAsTheBalance() {
        val user = signIn()
        assertEquals(0, user.balance())
        val netProfit = AppViewModelProvider.getProvider()[NetProfitViewModel::class.java]

        netProfit.addCoins(120, "idiom", 11)
        waitFor("balance 120") { user.balance() == 120 }
        assertTrue(netProfit.hasNetProfit())

        // a new sign-in of this device reads the balance back from the server
        signIn()
        // user is the shared UserViewModel, which the second sign-in refreshed from the server.
        assertEquals(120, user.balance())
    }

    @Test
    fun spendingMoreThanTheBalanceIsRefused() {
        val user = signIn()
        val coinOpt = AppViewModelProvider.getProvider()[CoinOptViewModel::class.java]
        var failure: Exception? = null
        // The failure is caught inside the coroutine and read by waitFor, which runs the main
        // looper until it is set.
        coinOpt.launch {
            try {
                coinOpt.addCoin("coin", -50, "spend")
            } catch (e: Exception) {
                failure = e
            }
        }
        waitFor("refusal") { failure != null }
        // The cast fails the test if the refusal is some other exception type.
        assertEquals(2001, (failure as ApiException).code)
        assertEquals(0, user.balance())
    }
}
