/*
 * A process-wide holder that works out how many red-packet rain rounds remain and builds each
 * round from the crowd-selected lucky red packet config. An observer registered on first use
 * recomputes remainRpRainTimes whenever the common activity data changes. consumeTimes reports a
 * round to the server and lowers the count locally. Duration and items are read fresh from the
 * config on every call.
 */
package com.alnoren.quizgame.function.redpacketrain

import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel

/**
 * Red-packet rain rounds, from the lucky red packet config (keyA..keyC are the flop's): keyD rounds a day,
 * keyE "min,max" coins a packet, keyF "seconds,items,bombs" of a round. Rounds left are keyD minus today's
 * joins of "key_red_packet_rain" on the server, 0 without data.
 */
object RedPacketRainManager {
    private const val TAG = "RedPacketRainManager"
    private const val ACTIVITY_TYPE = "key_red_packet_rain"

    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
    }

    val remainRpRainTimes = MutableLiveData<Int>()

    init {
        // observeForever is never removed, which fits an object that lives as long as the process.
        // Example: keyD "5" with a join amount of 2 leaves 3; a missing or unreadable keyD counts
        // as 3 rounds a day.
        globalPropertyViewModel.commonActivity.observeForever { common ->
            remainRpRainTimes.value = common?.activityInfos?.let { infos ->
                (config()?.keyD?.trim()?.toIntOrNull() ?: 3) -
                        (infos.firstOrNull { it.activityType == ACTIVITY_TYPE }?.joinAmount ?: 0)
            } ?: 0
            Logger.debug(TAG, "剩余红包雨次数：${remainRpRainTimes.value}")
        }
    }

    private fun config() = globalPropertyViewModel.universalBonus.value?.luckyRedPacketConfigs?.getConfigByCrowd()

    /**
     * Keeps unreadable parts as null in their position, so " 10, x ,3" gives [10, null, 3] and a
     * later getOrNull(1) falls back to its default.
     */
    private fun numbers(value: String?) = value?.split(",")?.map { it.trim().toIntOrNull() } ?: emptyList()

    /** keyF's first number, 10 s by default. */
    fun getRainDuration(): Long = (numbers(config()?.keyF).getOrNull(0) ?: 10) * 1000L

    /** A round's items in random order: bombs, and packets of a random amount in the keyE range. */
    fun createRedPackets(): List<RedPacketData> {
        val round = numbers(config()?.keyF)
        val coins = numbers(config()?.keyE)
        val min = coins.getOrNull(0) ?: 1
        val max = coins.getOrNull(1) ?: 5
        val bombs = round.getOrNull(2) ?: 2
        // Example: keyF "15,30,4" gives 30 items, 4 bombs and 26 packets, mixed by shuffled. When
        // bombs is at least the item count, every item is a bomb.
        return List(round.getOrNull(1) ?: 20) {
            if (it < bombs) RedPacketData(1, 0) else RedPacketData(0, (min..max).random())
        }.shuffled()
    }

    /** A round taken: today's join goes to the server and one round fewer is left. */
    fun consumeTimes() {
        globalPropertyViewModel.uploadCommonActivity(ACTIVITY_TYPE, true)
        // The local decrement updates the count at once; the next commonActivity change replaces
        // it with the server-based figure. It is clamped at 0.
        remainRpRainTimes.value = ((remainRpRainTimes.value ?: 0) - 1).coerceAtLeast(0)
    }
}
