/*
 * Tests BuyChannelLogic against the stored buy channel. With a channel already saved, starting
 * twice still reports progress 10 and true only once. With an empty channel it keeps waiting until
 * cancel() reports false.
 */
package com.alnoren.quizgame.function.splash.logic

import android.os.Looper
import com.alnoren.quizgame.common.pref.PrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashBuyChannelTest {

    @Test
    fun knownChannelCompletesOnceUnknownWaitsUntilCancel() {
        val progress = mutableListOf<Int>()
        val results = mutableListOf<Boolean>()

        PrefManager.getInstance().put("key_buy_channel", "net_a")
        val logic = BuyChannelLogic({ progress += it }, { results += it })
        logic.onStart()
        // The repeated start must not add a second progress or result entry.
        logic.onStart()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(10), progress)
        assertEquals(listOf(true), results)

        // An empty stored channel means there is no result yet.
        PrefManager.getInstance().put("key_buy_channel", "")
        val waiting = BuyChannelLogic({ progress += it }, { results += it })
        waiting.onStart()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(waiting.hasBuyChannelResult)
        waiting.cancel()
        // The earlier true stays in the list, and cancel appends false.
        assertEquals(listOf(true, false), results)
    }
}
