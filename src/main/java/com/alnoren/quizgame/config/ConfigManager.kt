/*
 * Requests ab experiment configuration per sid, caches the resulting ConfigBean objects, and
 * publishes each request's state through a per-sid LiveData. When the application reports
 * isReady(), requests run directly. Otherwise requestConfig broadcasts the request action, keeps
 * the callback in pendingCallbacks, and waits for the completed action, whose success flag decides
 * which callback method runs. A direct request records its ConfigParams in configParamsMap.
 * RequestCallback handles a reply only while that entry still equals its own params, then loads
 * the datas object into the cached bean and broadcasts completion.
 */
package com.alnoren.quizgame.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.cpcphone.abtestcenter.a_2
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.commerce.util.io.c_2
import com.alnoren.quizgame.common.IApplication
import com.alnoren.quizgame.common.IntentActions
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.abtest.AbTests.AbSwitch
import com.alnoren.quizgame.common.statistic.Seq104OperationStatistic
import com.alnoren.quizgame.common.util.ChannelUtil
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.config.abtest.ConfigBean
import com.alnoren.quizgame.data.AppDataManager
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.setLiveDataValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import quizgame.app.BuildConfig
import quizgame.app.R
import java.util.concurrent.ConcurrentHashMap

/**
 * 按 sid 请求并缓存 ab 实验配置数据
 */
class ConfigManager private constructor() {

    /**
     * Holds the latest params sent for each sid. A reply is accepted only while the entry still
     * equals the params it was sent with, and the entry is removed once a reply is handled.
     */
    private val configParamsMap = SparseArray<ConfigParams>()
    /**
     * One LiveData per sid, created lazily by getLiveData and never replaced, so observers keep
     * receiving results across repeated requests.
     */
    private val liveDataMap = SparseArray<MutableLiveData<LoadResult>>()
    /**
     * Read from a string resource and parsed with toInt, so a non-numeric value makes construction
     * throw NumberFormatException.
     */
    private val abTestCid = QuizAppState.getContext().resources.getString(R.string.diff_config_ab_test_cid).toInt()
    private val productId = QuizAppState.getContext().resources.getInteger(R.integer.diff_config_statistic_19_product_id)

    companion object {
        // The holder object is initialised on first access, so the receiver registration in init
        // happens once, at the first getInstance call.
        fun getInstance(): ConfigManager = SingletonHolder.manager
    }

    object SingletonHolder {
        val manager = ConfigManager()
    }

    /**
     * Beans are created once per sid and reused, so later fetches update the same instance that
     * callbacks and LiveData receive.
     */
    private val configCache = ConcurrentHashMap<Int, ConfigBean>()
    /**
     * Only one waiting callback per sid: a second requestConfig for the same sid before completion
     * replaces the first, which is then never called.
     */
    private val pendingCallbacks = SparseArray<ConfigCallback>()

    init {
        // The branch is chosen once, at construction. A ready application serves incoming request
        // broadcasts itself, while the other side listens only for completion broadcasts.
        if ((QuizAppState.getApplication() as IApplication).isReady()) {
            val requestConfigReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (IntentActions.getRequestAbConfigAction() == action) {
                        // A missing extra gives sid -1, which is passed on to doRequestConfig
                        // unchanged.
                        val sid = intent.getIntExtra("sid", -1)
                        doRequestConfig(context, sid, null)
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction(IntentActions.getRequestAbConfigAction())
            QuizAppState.getApplication().registerReceiver(requestConfigReceiver, filter)
        } else {
            val requestConfigReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (IntentActions.getRequestAbConfigCompletedAction() == action) {
                        val sid = intent.getIntExtra("sid", -1)
                        if (intent.getBooleanExtra("success", false)) {
                            // Loads the bean with fetch(false), clears its loading state and
                            // fetches again before handing it to the waiting callback.
                            val configBean = getConfigBean(sid, false)
                            configBean.setLoading(false)
                            runBlocking {
                                configBean.fetch(false)
                            }
                            // The return leaves onReceive when nobody waits for this sid, so a
                            // completion for a request sent without a callback only refreshes the
                            // cached bean.
                            val callback: ConfigCallback = pendingCallbacks[sid] ?: return
                            callback.onSuccess(configBean)
                            pendingCallbacks.remove(sid)
                        } else {
                            // On failure the cache is left untouched, and only the waiting
                            // callback, if any, is told.
                            val callback: ConfigCallback = pendingCallbacks[sid] ?: return
                            callback.onFailure()
                            pendingCallbacks.remove(sid)
                        }
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction(IntentActions.getRequestAbConfigCompletedAction())
            QuizAppState.getApplication().registerReceiver(requestConfigReceiver, filter)
        }
    }

    /**
     * 初始化请求ab实验数据
     */
    fun loadAllConfigs(context: Context) {
        // Runs in GlobalScope, so the requests are issued off the caller's thread and are not tied
        // to the lifetime of any screen.
        GlobalScope.launch {
            Log.i("TestAB", "loadAllConfigs")
            // Organic installs, or installs with AbSwitch on, request 931 and the default sids at
            // once. Otherwise the defaults wait until 931 finishes, and a failure of 931 still
            // releases them.
            if (ChannelUtil.isFromOrganicChannel(context) || AbSwitch.isSwitchOn()) {
                requestConfig(context, 931)
                // 请求默认的ab实验数据
                requestDefaultConfigs(context)
            } else {
                // 优先请求 931，完成后再请求其他的配置数据
                requestConfig(
                    context,
                    931,
                    0,
                    object : ConfigCallback {
                        override fun onSuccess(configBean: ConfigBean) {
                            requestDefaultConfigs(context)
                        }

                        override fun onFailure() {
                            requestDefaultConfigs(context)
                        }
                    }
                )
            }
        }
    }

    /**
     * 请求默认的ab实验数据
     */
    private fun requestDefaultConfigs(context: Context) {
        requestConfig(context, 1171)
        requestConfig(context, 1177)
        requestConfig(context, 1161)
        requestConfig(context, 1175)
        // The 500 and 1000 ms delays only reach postRunnableDelayed on the isReady path; the
        // broadcast path drops them.
        requestConfig(context, 1160, 500)
        requestConfig(context, 976, 1000)
    }

    /**
     * 根据 sid 获取相应的 ConfigBean
     *
     * @param sid sid
     * @param fromNetwork 传给 ConfigBean.fetch 的参数
     */
    fun getConfigBean(sid: Int, fromNetwork: Boolean = true): ConfigBean {
        // The sid must be one for which ConfigBeanFactory.forSid returns a bean, otherwise the
        // final !! throws NullPointerException. Only non-null beans are put in the cache.
        var configBean = configCache[sid]
        if (configBean == null) {
            configBean = ConfigBeanFactory.forSid(sid)
            if (configBean != null) {
                configCache[sid] = configBean
            }
        }
        // runBlocking makes the caller wait for fetch. fromNetwork is passed straight through, and
        // the internal callers pass false.
        runBlocking {
            configBean?.fetch(fromNetwork)
        }
        return configBean!!
    }

    /**
     * @param sid 所需 sid
     * @param delay 需要延时请求 ab 数据时，填写时延
     * @param callback 请求成功或失败后回调
     */
    fun requestConfig(context: Context, sid: Int, delay: Long = 0, callback: ConfigCallback? = null) {
        // Example: requestConfig(ctx, 1160, 500, cb) on a ready application runs doRequestConfig
        // after 500 ms. On a non-ready one, cb is stored under 1160 and the request action is
        // broadcast immediately.
        if ((QuizAppState.getApplication() as IApplication).isReady()) {
            postRunnableDelayed(delay) {
                doRequestConfig(context, sid, callback)
            }
        } else {
            if (callback != null) {
                pendingCallbacks.put(sid, callback)
            }
            QuizAppState.getContext().sendBroadcast(Intent(IntentActions.getRequestAbConfigAction()).apply {
                putExtra("sid", sid)
            })
        }
    }

    private fun doRequestConfig(context: Context, sid: Int, callback: ConfigCallback?) {
        // 加载中
        getLiveData(sid).setLiveDataValue(LoadResult.LoadingResult())

        val params = ConfigParams().apply {
            locale = c_2.a(DeviceIdUtil.getLocale(context))
            buyChannel = AbSwitch.getBuyChannel()
            userFrom = AbSwitch.getUserFrom()
            cdays = AdSdkApi.calculateCDays(context, ChannelUtil.getInstallDays(context))
            // New users are sent 2 and everyone else 1, matching the mapping noted on
            // ConfigParams.newUserFlag.
            newUserFlag = if (AppDataManager.isNewUser()) 2 else 1
        }
        // Overwriting the previous entry for this sid is what makes RequestCallback drop replies
        // to an earlier request whose params differ.
        configParamsMap.put(sid, params)

        val abTest = a_2.a_3()
            .a(intArrayOf(sid))
            .a(abTestCid)
            .b(productId)
            .c(ChannelUtil.getVersionCode(context, context.packageName))
            .a(params.locale)
            .b(params.buyChannel)
            .d(params.userFrom)
            .a(if (BuildConfig.IS_TEST_SERVER) a_2.a_3.a_4.TEST else a_2.a_3.a_4.MAIN_PACKAGE)
            .e(params.cdays)
            .c(DeviceIdUtil.getAndroidId(context))
            .a(true)
            .f(params.newUserFlag)
            .a(context)

        Logger.debug("ConfigManager", "sid: $sid cid: $abTestCid cid2: $productId versionCode: "
                + "${ChannelUtil.getVersionCode(context, context.packageName)} " +
                "locale: ${c_2.a(DeviceIdUtil.getLocale(context))} " +
                "buyChannel: ${params.buyChannel} cdays: ${params.cdays} androidID: ${DeviceIdUtil.getAndroidId(context)} " +
                "isNewUser: ${AppDataManager.isNewUser()} userFrom: ${params.userFrom}")

        // If sending throws, the callback and the completion broadcast report failure right away,
        // and the configParamsMap entry stays in place.
        try {
            abTest.a(RequestCallback(params, sid, callback, context))
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onFailure()
            val intent = Intent(IntentActions.getRequestAbConfigCompletedAction())
            intent.putExtra("sid", sid)
            intent.putExtra("success", false)
            QuizAppState.getContext().sendBroadcast(intent)
        }
    }

    /**
     * 解析 ab 实验数据
     *
     * @param json 请求回来的原数据
     * @return 请求成功时的 datas 数据，否则为 null
     */
    private fun parseConfigJson(json: String): JSONObject? {
        // Empty input, invalid JSON, a missing or false success flag, or a datas value that is not
        // an object all give null.
        if (!TextUtils.isEmpty(json)) {
            try {
                val jsonObject = JSONObject(json)
                if (jsonObject.optBoolean("success")) {
                    return jsonObject.optJSONObject("datas")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Synchronized so that two threads asking for the same sid cannot each create and store a
     * separate LiveData.
     */
    @Synchronized
    fun getLiveData(sid: Int): MutableLiveData<LoadResult> {
        var liveData = liveDataMap[sid]
        if (liveData == null) {
            liveData = MutableLiveData()
            liveDataMap.put(sid, liveData)
        }
        return liveData
    }

    /**
     * Snapshot of the fields sent with one request. Equality is field by field, so two requests
     * built from the same device state count as the same request.
     */
    private class ConfigParams {
        /**
         * 语言
         */
        var locale: String? = null
        /**
         * BuyChannel
         */
        var buyChannel: String? = null
        /**
         * userFrom
         */
        var userFrom = -1
        /**
         * cdays
         */
        var cdays = 0
        /**
         * isNewUser: 1->2  0->1
         */
        var newUserFlag = 0

        /**
         * Example: request A and then request B for one sid carry identical fields. A's reply
         * passes the check and removes the entry, so B's reply is then ignored.
         */
        override fun equals(other: Any?): Boolean {
            return if (other !is ConfigParams) {
                false
            } else locale == other.locale
                    && buyChannel == other.buyChannel
                    && userFrom == other.userFrom
                    && cdays == other.cdays
                    && newUserFlag == other.newUserFlag
        }
    }

    /**
     * Both reply paths launch on Dispatchers.Main before checking or changing any state.
     */
    private inner class RequestCallback(private val params: ConfigParams, private val sid: Int,
                                private val callback: ConfigCallback?, private val context: Context)
        : a_2.b_2 {

        override fun a(response: String) {
            GlobalScope.launch(Dispatchers.Main) { onResponse(response) }
        }

        private fun onResponse(response: String) {
            // Only the first reply that matches the current params is processed, because the entry
            // is removed right here.
            if (configParamsMap[sid] == params) {
                configParamsMap.remove(sid)
                Logger.debug("ConfigManager", "sid: $sid response: $response")
                val configBean = getConfigBean(sid, false)
                val datas = parseConfigJson(response)
                val intent = Intent(IntentActions.getRequestAbConfigCompletedAction())
                intent.putExtra("sid", sid)
                // On success, datas is merged into the cached bean with fetchFrom and reread with
                // fetch(false) before anyone is notified. The callback, the broadcast receivers
                // and the LiveData therefore all see the new values.
                if (datas != null) {
                    runBlocking {
                        configBean.fetchFrom(datas)
                        configBean.fetch(false)
                    }
                    callback?.onSuccess(configBean)

                    // All three outcomes report option result "1". Success is told apart by
                    // associated object "200" and by the config version in the tab category.
                    Seq104OperationStatistic.uploadOperation(
                        context,
                        Seq104OperationStatistic.OperationParams()
                            .setFunId(534)
                            .setObj(context.packageName)
                            .setOptionCode("ab_request")
                            .setOptionResult("1")
                            .setEntrance(sid.toString())
                            .setTabCategory(configBean.configVersion.toString())
                            .setAssociatedObj("200")
                            .setRemark("ok")
                    )
                    intent.putExtra("success", true)

                    getLiveData(sid).setLiveDataValue(LoadResult.SuccessResult(configBean))
                } else {
                    // This branch means the reply had no usable datas. LiveData gets
                    // FailureResult(-1), and the statistic uses -1 as its associated object.
                    callback?.onFailure()
                    intent.putExtra("success", false)

                    getLiveData(sid).setLiveDataValue(LoadResult.FailureResult(-1))
                    Seq104OperationStatistic.uploadOperation(
                        context,
                        Seq104OperationStatistic.OperationParams()
                            .setFunId(534)
                            .setObj(context.packageName)
                            .setOptionCode("ab_request")
                            .setOptionResult("1")
                            .setEntrance(sid.toString())
                            .setAssociatedObj("-1")
                            .setRemark("data empty")
                    )
                }
                // The completion broadcast goes out for both outcomes, so a non-ready side waiting
                // on this sid always gets an answer.
                QuizAppState.getContext().sendBroadcast(intent)
            } else {
                Logger.debug("ConfigManager", "sid: $sid request is changed. Ignore this response")
            }
        }

        /**
         * Transport errors pass their own code to FailureResult and to the statistic, and a null
         * message is reported as an empty remark.
         */
        override fun a(errorMessage: String?, errorCode: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                if (configParamsMap[sid] == params) {
                    configParamsMap.remove(sid)
                    Logger.error("ConfigManager", errorMessage)
                    callback?.onFailure()
                    val intent = Intent(IntentActions.getRequestAbConfigCompletedAction())
                    intent.putExtra("sid", sid)
                    intent.putExtra("success", false)
                    QuizAppState.getContext().sendBroadcast(intent)

                    getLiveData(sid).setLiveDataValue(LoadResult.FailureResult(errorCode))

                    Seq104OperationStatistic.uploadOperation(
                        context,
                        Seq104OperationStatistic.OperationParams()
                            .setFunId(534)
                            .setObj(context.packageName)
                            .setOptionCode("ab_request")
                            .setOptionResult("1")
                            .setEntrance(sid.toString())
                            .setAssociatedObj(errorCode.toString())
                            .setRemark(errorMessage ?: "")
                    )
                } else {
                    Logger.debug("ConfigManager", "sid: $sid request is changed. Ignore this error")
                }
            }
        }
    }
}
