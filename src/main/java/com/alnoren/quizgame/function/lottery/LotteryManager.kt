/*
 * Holds the global lottery entry point and credits lottery rewards to the user. On first access,
 * its init forces LotterySetting to start listening for prize configuration and calls
 * LevelLotteryManager.ensureInitialized. The view models come lazily from AppViewModelProvider, so
 * none is looked up until it is first used. cashIn updates the user's coin count at once, then
 * records the same amount through CoinOptViewModel on a GlobalScope coroutine.
 */
package com.alnoren.quizgame.function.lottery

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import quizgame.app.R

/**
 * @Description: 全局抽奖数量管理器
 */
object LotteryManager {

    val dbDispatcher = newSingleThreadContext("lottery_db_thread")

    //全局属性viewModel
    val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
    }

    private val coinOptViewModel by lazy {
        AppViewModelProvider.getProvider()[CoinOptViewModel::class.java]
    }

    private val userViewModel by lazy {
        AppViewModelProvider.getProvider()[UserViewModel::class.java]
    }


    init {
        // prepare() has an empty body, so this call only forces the LotterySetting object to
        // initialize, which starts observing the bonus configuration.
        LotterySetting.prepare()

        LevelLotteryManager.ensureInitialized()
    }

    fun onCoinChanged(onDataChanged: Int) {

    }

    fun release() {

    }


    /**
     * 视频充值
     *
     * @param rewardNum 充值数量
     * @param fromEveryDay 是否来源于每日抽奖
     */
    fun cashIn(rewardNum: Int, fromEveryDay: Boolean) {
        Logger.info("Lottery", "[充值] 数量:$rewardNum" + " 来源: ${if (fromEveryDay) "每日" else "答题任务"}抽奖")
        // Runs on the caller's thread before the coroutine starts, so the coin count changes
        // without waiting for the addCoin call.
        userViewModel.updateCoin(rewardNum, 104)
        GlobalScope.launch {
            // Any exception from reading the string resource or from addCoin is caught and
            // dropped, so the coin update above stays in place.
            try {
                val stringRes = QuizAppState.getContext()
                    .getString(R.string.video_cash_in_desc)
                coinOptViewModel.addCoin(
                    "coin",
                    rewardNum,
                    stringRes
                )
            } catch (e: Exception) {

            }
        }
    }

}
