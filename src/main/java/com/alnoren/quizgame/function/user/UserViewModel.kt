/*
 * Keeps the signed-in user and its balance for all screens. Every sign-in path goes through
 * signIn, which sends this device's id and a login type, stores the returned token in
 * CoinNetworkClient, publishes the user and then reloads the coins. resultLiveData reports
 * Loading, then Success with the user or Failure. updateCoin changes the shown balance locally,
 * while claimReward adds coins on the server without touching what is shown.
 */
package com.alnoren.quizgame.function.user

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.net.DataCallback
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.coin.CoinRepository
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.net.bean.UserLoginRequestBean
import com.alnoren.quizgame.net.bean.UserLoginResponseBean
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * The signed-in user and its coin balance, shared by every screen.
 */
class UserViewModel : BaseViewModel() {
    val userInfoLiveData = MutableLiveData<UserInfo>()

    val resultLiveData = MutableLiveData<Resource<LoadResult>>()

    private val coinRepository by lazy { CoinRepository() }

    /**
     * Signs this device in on the server (keeping the login type of userInfo), then loads the
     * coins; force reloads a user already loaded.
     */
    fun load(force: Boolean, userInfo: UserInfo?) {
        // Without force, any loaded user, whatever its login type, ends the call here; a null
        // userInfo signs in with an empty login type.
        if (!force && userInfoLiveData.value != null) {
            return
        }
        signIn(userInfo?.loginType ?: "")
    }

    /**
     * WeChat sign-in. The WeChat SDK is not in the build: the server signs the device in as such.
     */
    fun login(context: Context) = signIn(LOGIN_WECHAT)

    /**
     * Sign-in of another type (1: Alipay); as with WeChat, the server signs the device in.
     */
    fun login(activity: Activity, type: Int) = signIn(type.toString())

    /**
     * Guest sign-in.
     */
    fun defaultLogin() = signIn(LOGIN_DEFAULT)

    /**
     * Failures: FailureResult(server code, extra: the login type), code 0 when the server was
     * not reached.
     */
    private fun signIn(loginType: String) {
        resultLiveData.value = Resource(LoadResult.LoadingResult())
        launch {
            try {
                val data = login(loginType)
                val user = UserInfo().apply {
                    userId = data.userId ?: ""
                    this.loginType = data.loginType ?: ""
                }
                // The token must be stored before refreshCoin, which returns early without one,
                // and before the user is published, so observers that send requests already carry
                // it.
                CoinNetworkClient.accessToken = data.accessToken
                userInfoLiveData.value = user
                refreshCoin()
                // Success is posted after the coin reload, so a screen reacting to it already has
                // the balance whenever the server returned one.
                resultLiveData.value = Resource(LoadResult.SuccessResult(user))
            } catch (e: ApiException) {
                // toIntOrNull turns "3" into 3 and an empty login type into null, and that value
                // goes in the failure's extra.
                resultLiveData.value = Resource(LoadResult.FailureResult(e.code, e.message, loginType.toIntOrNull()), e)
            } catch (e: VolleyError) {
                resultLiveData.value = Resource(LoadResult.FailureResult(0, e.toString(), loginType.toIntOrNull()), e)
            }
        }
    }

    /**
     * Sends this device's id together with the type. signIn expects failures here to surface as
     * ApiException or VolleyError.
     */
    private suspend fun login(loginType: String): UserLoginResponseBean.LoginData = suspendCoroutine {
        val bean = UserLoginRequestBean().apply {
            deviceId = DeviceIdUtil.getDeviceId(QuizAppState.getContext())
            this.loginType = loginType
        }
        CoinNetworkClient.request(bean, DataCallback(it))
    }

    /**
     * Reloads the balance from the server into the user's coinInfoLiveData.
     */
    suspend fun refreshCoin() {
        // With no user or no token yet there is nothing to reload. The first balance entry the
        // repository returns replaces the shown one, and an empty list keeps the old one.
        val user = userInfoLiveData.value ?: return
        val token = CoinNetworkClient.accessToken ?: return
        coinRepository.fetchCoinInfo(token).firstOrNull()?.let { user.coinInfoLiveData.value = it }
    }

    fun getUserId(): String? = userInfoLiveData.value?.userId

    /**
     * Raises the shown balance by coin at once, before the server has it (type: where it comes from).
     */
    fun updateCoin(coin: Int, type: Int) {
        val user = userInfoLiveData.value ?: return
        Logger.debug(TAG, "coin +$coin ($type)")
        // Builds a fresh CoinInfo rather than editing the old one, so observers see a new value:
        // 1200 shown plus 300 gives 1500, and an unknown balance plus 300 gives 300.
        user.coinInfoLiveData.value = CoinInfo().also {
            it.coinCode = user.coinInfoLiveData.value?.coinCode
            it.existingCoin = (user.coinInfoLiveData.value?.existingCoin ?: 0) + coin
        }
    }

    /**
     * Adds a reward of coin coins on the server (type: where they come from).
     */
    fun claimReward(coin: Int, type: Int) {
        launch {
            try {
                // Failures are logged and dropped, so the caller learns nothing and the shown
                // balance is not reverted or refreshed here.
                AppViewModelProvider.getProvider()[CoinOptViewModel::class.java].addCoin(COIN_CODE, coin, "", type)
            } catch (e: Exception) {
                Logger.warn(TAG, "claim $coin failed: $e")
            }
        }
    }

    companion object {
        private const val TAG = "UserViewModel"

        /**
         * The code of the game's coin.
         */
        const val COIN_CODE = "coin"

        private const val LOGIN_DEFAULT = "3"
        private const val LOGIN_WECHAT = "5"
    }
}
