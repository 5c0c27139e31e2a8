package com.alnoren.quizgame.function.coin

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.coin.order.CoinOrder
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.CoinNetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coin changes on the server: an order is created, confirmed, recorded, and the balance reloaded.
 */
class CoinOptViewModel : BaseViewModel() {
    private val repository by lazy { CoinRepository() }

    /**
     * Adds coin (negative: spends) of coinCode; optType says where it comes from.
     */
    suspend fun addCoin(coinCode: String, coin: Int, desc: String, optType: Int = 0) {
        val token = CoinNetworkClient.accessToken ?: throw ApiException(1001, "not signed in")
        val userViewModel = AppViewModelProvider.getProvider()[UserViewModel::class.java]
        val order = CoinOrder().apply {
            this.coinCode = coinCode
            this.optCoin = coin
            this.desc = desc
            this.optType = optType
            userId = userViewModel.getUserId()
            createTime = ServerTime.helper.getServerTimeMillis()
        }
        order.orderNo = repository.createOrder(token, order)
        repository.confirmOrder(token, order.orderNo!!)
        withContext(Dispatchers.IO) { repository.insertOrder(order) }
        userViewModel.refreshCoin()
    }
}
