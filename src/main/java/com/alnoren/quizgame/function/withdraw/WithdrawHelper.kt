/*
 * Counts today's rewarded withdraw videos in PrefManager and converts between ad rewards, coins
 * and the shown balance. The count is stored with the server time of its last increase and reads
 * as 0 on any other server day, so no reset call is needed.
 */
package com.alnoren.quizgame.function.withdraw

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.user.UserViewModel

/**
 * Coin amounts for the withdraw dialogs and today's count of withdraw reward videos.
 */
object WithdrawHelper {
    private const val KEY_COUNT = "key_withdraw_video_count"
    private const val KEY_COUNT_TIME = "key_withdraw_video_time"

    /**
     * Withdraw reward videos rewarded today.
     */
    fun currentCount(): Int {
        val time = PrefManager.getInstance().get(KEY_COUNT_TIME, 0L)
        // Any other server day, including a missing stored time, counts as a fresh day.
        if (!ServerTime.helper.isSameDay(ServerTime.helper.getServerTimeMillis(), time)) {
            return 0
        }
        return PrefManager.getInstance().get(KEY_COUNT, 0)
    }

    fun addCount() {
        // currentCount already returns 0 on a new day, so the day's first video stores 1.
        val count = currentCount() + 1
        PrefManager.getInstance().put(KEY_COUNT, count)
            .put(KEY_COUNT_TIME, ServerTime.helper.getServerTimeMillis())
    }

    /**
     * An ad's cash reward in coins, at the first withdraw option's rate.
     */
    fun toCoinInfo(reward: Float): Int =
        (reward * AppViewModelProvider.getProvider()[WithdrawViewModel::class.java].coinRate()).toInt()

    /**
     * The user's coin balance, 0 while unknown.
     */
    fun coinBalance(): Int =
        AppViewModelProvider.getProvider()[UserViewModel::class.java].userInfoLiveData.value
            ?.coinInfoLiveData?.value?.existingCoin ?: 0
}
