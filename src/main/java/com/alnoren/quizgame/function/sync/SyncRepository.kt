package com.alnoren.quizgame.function.sync

import com.android.volley.VolleyError
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.BaseResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean
import com.alnoren.quizgame.net.bean.ServerTimeRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoRequestBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusRequestBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The server's time, sign-in info, feature bonus configs and activity joins.
 */
class SyncRepository {

    suspend fun getServerTime(): Long = suspendCoroutine<ServerTimeResponseBean.ServerTimeData> {
        CoinNetworkClient.request(ServerTimeRequestBean(), DataCallback(it))
    }.serverTime

    suspend fun fetchSignInInfo(userId: String): SignInInfoResponseBean.SignInInfoData = suspendCoroutine {
        CoinNetworkClient.request(SignInInfoRequestBean().also { bean -> bean.userId = userId }, DataCallback(it))
    }

    suspend fun fetchUniversalBonus(): UniversalBonusResponseBean.BonusDTO = suspendCoroutine {
        CoinNetworkClient.request(UniversalBonusRequestBean(), DataCallback(it))
    }

    suspend fun fetchCommonActivity(): CommonActivityStatisticResponseBean.CommonDTO = suspendCoroutine {
        CoinNetworkClient.request(CommonActivityStatisticRequestBean(), DataCallback(it))
    }

    /**
     * Resumes with data on errorCode 0, else with an ApiException (3008: no network).
     */
    private class DataCallback<D, R : BaseResponseBean<D>>(
        private val continuation: Continuation<D>
    ) : ResponseCallback<R> {
        override fun onResponse(response: R) {
            val data = response.data
            if (response.errorCode == 0 && data != null) {
                continuation.resume(data)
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
}
