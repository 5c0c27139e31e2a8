/*
 * Loads app-wide configuration for the signed-in user (server time, sign-in info, universal bonus,
 * common-activity statistics and a settings object) and exposes each result through LiveData.
 * initPropertyData is the entry point: it syncs server time once, then fetchPropertyData starts
 * three repository requests in parallel on the IO dispatcher. It publishes their results in a
 * fixed order and records when each type arrived. Those timestamps, keyed by the CONFIG_TYPE
 * constants, let isFetchValid tell callers whether a type was fetched on the current server day.
 * uploadCommonActivity is a separate fire-and-forget report of one activity mark.
 */
package com.alnoren.quizgame.function.sync

import android.util.ArrayMap

import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.sync.settings.SyncSettings
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.livedata.setLiveDataValue
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.ClockInInfoResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean

import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "GlobalProperty"

class GlobalPropertyViewModel(private val userData: MutableLiveData<UserInfo>) : BaseViewModel() {
    // AppViewModelProvider makes it with the signed-in user's LiveData.
    constructor() : this(AppViewModelProvider.getProvider()[UserViewModel::class.java].userInfoLiveData)

    private val repository = SyncRepository()

    /**
     * Single-thread dispatcher used only for the server time request.
     */
    private var progressScope: ExecutorCoroutineDispatcher = newSingleThreadContext("game_progress_thread")

    private var globalConfig: MutableLiveData<SyncSettings> = MutableLiveData()

    var signInInfo: MutableLiveData<SignInInfoResponseBean.SignInInfoData> = MutableLiveData()
        private set

    var universalBonus: MutableLiveData<UniversalBonusResponseBean.BonusDTO> = MutableLiveData()
        private set

    var commonActivity: MutableLiveData<CommonActivityStatisticResponseBean.CommonDTO> = MutableLiveData()
        private set

    var clockInInfo: MutableLiveData<ClockInInfoResponseBean.ClockInInfoData> = MutableLiveData()
        private set

    /**
     * Keyed by the CONFIG_TYPE constants, written only after that type's result is published; a
     * missing key means it has not been fetched yet.
     */
    private var fetchTimestamps: ArrayMap<Int, Long> = ArrayMap()

    /**
     * Stays true unless the bonus response carries a red-package config whose userGetTimes is 0.
     */
    var newUserRedPacketAvailable: Boolean = true

    private var propertyInitialized: Boolean = false

    /**
     * Blocks a second fetchPropertyData call while one is still running; propertyInitialized
     * instead blocks repeats after success.
     */
    private var fetchStarted: Boolean = false

    private val serverTimeReady = MutableLiveData<Boolean>()

    val isPropertyInitialized
        get() = propertyInitialized

    companion object {
        const val CONFIG_TYPE_GLOBAL = 0
        const val CONFIG_TYPE_SIGN = 1
        const val CONFIG_TYPE_BONUS = 2
        const val CONFIG_TYPE_COMMON = 3
    }

    /**
     * With force, only globalConfig is cleared; the other LiveData keep their old values until the
     * new results replace them.
     */
    suspend fun initPropertyData(force: Boolean) {
        if (force) {
            propertyInitialized = false
            globalConfig.value = null
        }
        if (propertyInitialized) {
            return
        }
        Logger.debug(TAG, "初始化配置")
        initServerTime()
        fetchPropertyData()
        // Also set when fetchPropertyData returned early because another fetch was running. It is
        // not reached if a request throws, so the next call retries.
        propertyInitialized = true
    }

    private suspend fun initServerTime() {
        if (serverTimeReady.value == true) {
            Logger.debug(TAG, "已成功获取服务器时间，不再重复请求")
            return
        }

        // The server time is passed to syncServerTime even when it is not positive, but only a
        // positive value marks it ready, so 0 leads to a new request next time.
        val serverTime = withContext(progressScope) { repository.getServerTime() }
        ServerTime.helper.syncServerTime(serverTime)

        if (serverTime > 0) {
            serverTimeReady.setLiveDataValue(true)
        }

    }

    suspend fun fetchPropertyData() {
        if (fetchStarted) {
                Logger.debug(TAG, "已初始化过配置，返回")
                return
        }
        fetchStarted = true
        val signInDef = async(Dispatchers.IO) {
            // userData.value must be non-null; otherwise the failure surfaces at
            // signInDef.await(), after bonus and common results have already been published.
            repository.fetchSignInInfo(userData.value!!.userId)
        }
        val bonusDef = async(Dispatchers.IO) {
            repository.fetchUniversalBonus()
        }
        val commonDef = async(Dispatchers.IO) {
            repository.fetchCommonActivity()
        }
        try {
            // Results are awaited as bonus, then common, then sign-in, whatever order they finish
            // in. A throw from any await skips publishing the later ones and propagates after the
            // finally block.
            val bonus = bonusDef.await()
            Logger.debug(TAG, "[配置] 获取通用配置成功")
            fetchTimestamps[CONFIG_TYPE_BONUS] = System.currentTimeMillis()
            val floatWindowConfigsList = bonus.floatWindowConfigsList
            floatWindowConfigsList?.let {
                // Reverses the bonus object's own list in place before it is published.
                floatWindowConfigsList.reverse()
            }
            //判断新用户红包是否领取过，默认true
            var hasNewUserRedPack = true
            val redPackageConfig = bonus.newUserRedPackageConfig
            redPackageConfig?.let {
                // For example, userGetTimes 0 gives false and 2 gives true.
                hasNewUserRedPack = redPackageConfig.userGetTimes != 0
            }
            newUserRedPacketAvailable = hasNewUserRedPack
            universalBonus.setLiveDataValue(bonus)

            val common = commonDef.await()
            Logger.debug(TAG, "[配置] 获取活动参加记录成功")
            fetchTimestamps[CONFIG_TYPE_COMMON] = System.currentTimeMillis()
            commonActivity.setLiveDataValue(common)

            val signIn = signInDef.await()
            Logger.debug(TAG, "[配置] 获取签到配置成功")
            fetchTimestamps[CONFIG_TYPE_SIGN] = System.currentTimeMillis()
            signInInfo.setLiveDataValue(signIn)

            // The global settings object is built locally, not fetched, and is published last.
            val settings = SyncSettings()
            Logger.debug(TAG, "[配置] 获取全局配置成功")
            fetchTimestamps[CONFIG_TYPE_GLOBAL] = System.currentTimeMillis()
            globalConfig.setLiveDataValue(settings)
        } finally {
            // Runs on failure too, so a later call can start a fresh fetch.
            fetchStarted = false
            Logger.debug(TAG, "初始化配置结束")
        }
    }

    fun getFetchTime(type: Int) = fetchTimestamps[type]

    fun isFetchValid(type: Int): Boolean {
        val baseTime = getFetchTime(type) ?: return false
        // Valid only when the stored time falls on the same day as now by ServerTime's reckoning;
        // a type fetched yesterday at 23:50 returns false today.
        return ServerTime.helper.isSameDay(System.currentTimeMillis(), baseTime)
    }

    fun uploadCommonActivity(mark: String, timing: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val request = CommonActivityRequestBean()
                // timing puts the mark into timingTypes, otherwise into activityType. The
                // callbacks ignore every outcome, and only ApiException is caught around the
                // submit.
                if (timing) {
                    request.timingTypes = listOf(mark)
                } else {
                    request.activityType = listOf(mark)
                }
                CoinNetworkClient.submitCommonActivity(request, object :
                    ResponseCallback<CommonActivityResponseBean> {
                    override fun onResponse(response: CommonActivityResponseBean) {
                    }

                    override fun onError(error: VolleyError) {
                    }

                    override fun onNoNetwork() {
                    }
                })
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        }
    }
}
