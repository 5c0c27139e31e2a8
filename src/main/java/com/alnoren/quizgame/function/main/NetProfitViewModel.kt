/*
 * Forwards earned coins to the app-wide CoinOptViewModel inside a coroutine started by
 * BaseViewModel, and records a successful addition as a Boolean LiveData flag. The flag is only
 * ever set to true. A failed addition is logged and leaves the flag as it was.
 */
package com.alnoren.quizgame.function.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import kotlinx.coroutines.launch

/**
 * Coins the user earns: sent to the server, and "net profit" raised once one has been added.
 */
class NetProfitViewModel : BaseViewModel() {
    private val netProfit = MutableLiveData<Boolean>()

    /**
     * Adds coin coins earned from desc (type: where they come from).
     */
    fun addCoins(coin: Int, desc: String, type: Int) {
        launch {
            try {
                AppViewModelProvider.getProvider()[CoinOptViewModel::class.java]
                    .addCoin(UserViewModel.COIN_CODE, coin, desc, type)
                // This is reached only when addCoin returns without throwing.
                netProfit.value = true
            } catch (e: Exception) {
                // Any exception, including one from the provider lookup, is only logged, and the
                // caller gets no signal of the failure.
                Logger.warn("NetProfitViewModel", "add $coin ($desc) failed: $e")
            }
        }
    }

    /**
     * Returns false both before any addition and while the value is still null.
     */
    fun hasNetProfit(): Boolean = netProfit.value == true

    fun netProfitChanged(): LiveData<Boolean> = netProfit
}
