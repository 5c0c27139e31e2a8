/*
 * Turns callback-based network calls for coin info and coin orders into suspend functions, and
 * keeps order records in a local Room table. Each suspend method builds a request bean, hands it
 * to CoinNetworkClient with a matching callback, and waits in suspendCoroutine until that callback
 * resumes it. Every callback branch resumes exactly once, either with a value or with an
 * exception. The DAO is read from AppDatabase.database when the repository is built, so the
 * database must be set up before then. Otherwise the `!!` throws.
 */
package com.alnoren.quizgame.function.coin

import com.android.volley.VolleyError
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.data.CoinRecordDao
import com.alnoren.quizgame.function.coin.order.CoinOrder
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import com.alnoren.quizgame.net.bean.CoinOrderRequestBean
import com.alnoren.quizgame.net.bean.CoinOrderResponseBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CoinRepository {

    /**
     * 获取 coin 信息
     *
     * @param accessToken 访问令牌
     */
    suspend fun fetchCoinInfo(accessToken: String): List<CoinInfo> {
        // The caller gets the coin list, or the exception that CoinInfoCallback resumes with.
        return suspendCoroutine { continuation ->
            CoinNetworkClient.request(
                CoinInfoRequestBean().also { it.accessToken = accessToken },
                CoinInfoCallback(continuation))
        }
    }

    // 数据库

    private val coinDao: CoinRecordDao =
        AppDatabase.database!!.coinRecordDao

    /**
     * The local DAO methods run on the calling thread and do not touch the network.
     */
    fun insertOrder(order: CoinOrder) {
        coinDao.insert(order)
    }

    fun updateOrder(order: CoinOrder) {
        coinDao.update(order)
    }

    fun deleteOrder(order: CoinOrder) {
        coinDao.delete(order)
    }

    /**
     * Passes the user id to the DAO's queryByKey and returns whatever list it yields.
     */
    fun getOrders(userId: String): List<CoinOrder> = coinDao.queryByKey(userId)

    /**
     * 创建修改 coin 订单
     *
     * @param accessToken 访问令牌
     */
    suspend fun createOrder(accessToken: String, order: CoinOrder): String {
        // Only the type, coin code, amount and description reach the server; createTime, orderNo
        // and userId stay local.
        return suspendCoroutine { continuation ->
            CoinNetworkClient.request(
                CoinOrderRequestBean().also {
                    it.accessToken = accessToken
                    // The returned String is whatever the server puts in response.data on success.
                    it.optType = order.optType
                    it.coinCode = order.coinCode
                    it.optCoin = order.optCoin
                    it.desc = order.desc
                },
                CoinOrderCallback(continuation))
        }
    }

    /**
     * 确认修改 coin 订单
     *
     * @param accessToken 访问令牌
     */
    suspend fun confirmOrder(accessToken: String, orderId: String): Boolean {
        // The order id and token are also handed to the callback so that a failure can report
        // which order it was.
        return suspendCoroutine { continuation ->
            CoinNetworkClient.request(
                CoinOptRequestBean().also {
                    it.accessToken = accessToken
                    it.orderId = orderId
                },
                CoinOptCallback(continuation, accessToken, orderId))
        }
    }

    class CoinInfoCallback(
        private val continuation: Continuation<List<CoinInfo>>
    ) : ResponseCallback<CoinInfoResponseBean> {
        override fun onResponse(response: CoinInfoResponseBean) {
            if (response.errorCode == 0) {
                continuation.resume(response.data?.coinInfoList!!)
            } else {
                // A nonzero errorCode becomes an ApiException that carries the server's code and
                // message.
                continuation.resumeWithException(ApiException(response.errorCode, response.errorMessage))
            }
        }

        override fun onError(error: VolleyError) {
            continuation.resumeWithException(error)
        }

        override fun onNoNetwork() {
            // With no network, an ApiException built from code 3008 alone is thrown to the
            // awaiting coroutine, the same as in the other two callbacks.
            continuation.resumeWithException(ApiException(3008))
        }
    }

    class CoinOrderCallback(
        private val continuation: Continuation<String>
    ) : ResponseCallback<CoinOrderResponseBean> {

        override fun onResponse(response: CoinOrderResponseBean) {
            if (response.errorCode == 0) {
                continuation.resume(response.data!!)
            } else {
                continuation.resumeWithException(ApiException(response.errorCode, response.errorMessage))
            }
        }

        override fun onError(error: VolleyError) {
            continuation.resumeWithException(error)
        }

        override fun onNoNetwork() {
            continuation.resumeWithException(ApiException(3008))
        }
    }

    /**
     * Success always yields true; a failure never yields false and is thrown instead.
     */
    class CoinOptCallback(
        private val continuation: Continuation<Boolean>,
        private val accessToken: String,
        private val orderId: String
    ) : ResponseCallback<CoinOptResponseBean> {

        override fun onResponse(response: CoinOptResponseBean) {
            if (response.errorCode == 0) {
                continuation.resume(true)
            } else {
                // For example, orderId "A1" with server message "denied" gives the message
                // "orderId: A1, denied".
                continuation.resumeWithException(ApiException(
                    response.errorCode,
                    "orderId: $orderId, ${response.errorMessage}"))
            }
        }

        override fun onError(error: VolleyError) {
            continuation.resumeWithException(error)
        }

        override fun onNoNetwork() {
            continuation.resumeWithException(ApiException(3008))
        }
    }

}
