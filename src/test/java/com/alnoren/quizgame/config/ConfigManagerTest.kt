/*
 * Checks that ConfigManager answers a config request for a sid on that sid's LiveData and caches
 * the answer, so a new bean of the same sid reads it back. A sid with no config ends as a failure
 * with code 404. await pumps the main looper and polls the LiveData until it leaves the loading
 * state.
 */
package com.alnoren.quizgame.config

import android.os.Looper
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {

    private fun await(sid: Int): LoadResult? {
        val liveData = ConfigManager.getInstance().getLiveData(sid)
        // Up to 500 tries 10 ms apart, about five seconds, with the looper idled each time so
        // queued main-thread work can run. If the value is still null or loading at the end, it is
        // returned as is and the caller's type check fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = liveData.value
            if (value != null && value !is LoadResult.LoadingResult) return value
            Thread.sleep(10)
        }
        return liveData.value
    }

    @Test
    fun requestIsAnsweredByTheAbCentreAndCached() {
        val manager = ConfigManager.getInstance()
        manager.requestConfig(RuntimeEnvironment.getApplication(), 1171)
        assertTrue(await(1171) is LoadResult.SuccessResult)

        val bean = manager.getConfigBean(1171, false) as CoinConfigBean
        assertEquals("new_fans", bean.getCoinRule()?.getCrowdKey())
        assertEquals(11710, bean.configVersion)
        // The assertion expects 1.5 and 100 to give 150.
        assertEquals(150, bean.getCoinAmount(1.5f, 100))

        // a new bean of the same sid reads the cached answer
        val cached = ConfigBeanFactory.forSid(1171) as CoinConfigBean
        runBlocking { cached.fetch(false) }
        assertEquals("new_fans", cached.getCoinRule()?.getCrowdKey())
    }

    @Test
    fun sidTheCentreLacksFails() {
        ConfigManager.getInstance().requestConfig(RuntimeEnvironment.getApplication(), 4242)
        val result = await(4242)
        assertTrue(result is LoadResult.FailureResult && result.code == 404)
    }
}
