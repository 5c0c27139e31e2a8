/*
 * Works out each meal pack's state from the server clock and the claim times saved in preferences,
 * and counts the packs that can be claimed now. getPacks and markRewarded both go through refresh.
 * Refresh must run on the main thread, because it sets LiveData values directly.
 */
package com.alnoren.quizgame.threemeals

import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import java.util.Calendar

/** The three meal packs (breakfast, lunch, dinner) and which of them the user got today, by the server clock. */
object MealPackManager {

    /**
     * The hours are half-open: breakfast 6 to 9 covers 06:00 to 08:59.
     */
    private val packs = listOf(MealPack(3, 1f, 6, 9), MealPack(2, 1f, 11, 14), MealPack(1, 1f, 17, 20))

    /** Packs claimable for free right now. */
    val unreceivedCount = MutableLiveData<Int>()

    /** Breakfast, lunch, dinner, states refreshed. */
    fun getPacks(): List<MealPack> {
        refresh()
        return packs
    }

    fun refresh() {
        val now = ServerTime.helper.getServerTimeMillis()
        val hour = Calendar.getInstance().apply { timeInMillis = now }[Calendar.HOUR_OF_DAY]
        for (pack in packs) {
            // At 10:30 an unclaimed breakfast gives 2, and lunch and dinner give 1, so the count
            // is 0.
            pack.stateData.value = when {
                // A claim made today wins over the hour checks.
                ServerTime.helper.isSameDay(now, PrefManager.getInstance().get(key(pack), 0L)) -> 0
                hour < pack.startHour -> 1
                hour >= pack.endHour -> 2
                else -> 3
            }
        }
        unreceivedCount.value = packs.count { it.stateData.value == 3 }
    }

    fun markRewarded(pack: MealPack) {
        PrefManager.getInstance().put(key(pack), ServerTime.helper.getServerTimeMillis())
        refresh()
    }

    private fun key(pack: MealPack) = "key_meal_pack_rewarded_${pack.type}"
}
