/*
 * Wraps four callback requests of CoinNetworkClient as suspend functions. Each one builds its
 * request bean, hands the continuation to a DataCallback and suspends until that callback resumes
 * it. A caller therefore runs them inside a coroutine and gets the answer's data object rather
 * than the response bean.
 */
package com.alnoren.quizgame.function.sync

import com.alnoren.quizgame.common.net.DataCallback
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.CommonActivityStatisticRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean
import com.alnoren.quizgame.net.bean.ServerTimeRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoRequestBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusRequestBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import kotlin.coroutines.suspendCoroutine

/**
 * The server's time, sign-in info, feature bonus configs and activity joins.
 */
class SyncRepository {

    /**
     * Only the serverTime field of the answer's data is returned.
     */
    suspend fun getServerTime(): Long = suspendCoroutine<ServerTimeResponseBean.ServerTimeData> {
        CoinNetworkClient.request(ServerTimeRequestBean(), DataCallback(it))
    }.serverTime

    suspend fun fetchSignInInfo(userId: String): SignInInfoResponseBean.SignInInfoData = suspendCoroutine {
        // The user id is set on the bean before sending; CoinNetworkClient fills in the access
        // token when the bean leaves it null.
        CoinNetworkClient.request(SignInInfoRequestBean().also { bean -> bean.userId = userId }, DataCallback(it))
    }

    suspend fun fetchUniversalBonus(): UniversalBonusResponseBean.BonusDTO = suspendCoroutine {
        CoinNetworkClient.request(UniversalBonusRequestBean(), DataCallback(it))
    }

    suspend fun fetchCommonActivity(): CommonActivityStatisticResponseBean.CommonDTO = suspendCoroutine {
        CoinNetworkClient.request(CommonActivityStatisticRequestBean(), DataCallback(it))
    }
}
