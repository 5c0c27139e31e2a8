/*
 * Runs a server coin change as create-then-confirm with the current access token. It then has the
 * shared UserViewModel reload the balance.
 */
package com.alnoren.quizgame.function.coin

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.function.coin.order.CoinOrder
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.CoinNetworkClient

/**
 * Coin changes on the server: an order is created and confirmed, then the balance reloaded.
 */
class CoinOptViewModel : BaseViewModel() {
    private val repository by lazy { CoinRepository() }

    /**
     * Adds coin (negative: spends) of coinCode; optType says where it comes from.
     */
    suspend fun addCoin(coinCode: String, coin: Int, desc: String, optType: Int = 0) {
        // Fails with code 1001 before any request when no token is held.
        val token = CoinNetworkClient.accessToken ?: throw ApiException(1001, "not signed in")
        val order = CoinOrder().apply {
            this.coinCode = coinCode
            this.optCoin = coin
            this.desc = desc
            this.optType = optType
        }
        // Confirm runs only after create returns, on the order it returned; a throw from either
        // skips the refresh below.
        repository.confirmOrder(token, repository.createOrder(token, order))
        AppViewModelProvider.getProvider()[UserViewModel::class.java].refreshCoin()
    }
}
