/*
 * Sends every server request as a JSON POST through one lazily built Volley queue. Each request
 * overload fixes the path and response class for its bean type and calls send. send checks
 * connectivity, fills in the shared access token, builds the URL and queues a JsonRequest. Gson
 * parses the answer on a Volley worker thread and it goes to the callback: onResponse for any
 * parsed body whatever its errorCode, onError for transport and parse failures, and onNoNetwork at
 * once when offline.
 */
package com.alnoren.quizgame.net

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.common.util.NetworkUtils
import com.alnoren.quizgame.net.bean.BaseRequestBean
import com.alnoren.quizgame.net.bean.CaptchaRequestBean
import com.alnoren.quizgame.net.bean.CaptchaResponseBean
import com.alnoren.quizgame.net.bean.CashOutRuleRequestBean
import com.alnoren.quizgame.net.bean.CashOutRuleResponseBean
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import com.alnoren.quizgame.net.bean.CoinOrderRequestBean
import com.alnoren.quizgame.net.bean.CoinOrderResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean
import com.alnoren.quizgame.net.bean.FeedbackRequestBean
import com.alnoren.quizgame.net.bean.FeedbackResponseBean
import com.alnoren.quizgame.net.bean.ServerTimeRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoRequestBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusRequestBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.net.bean.UserLoginRequestBean
import com.alnoren.quizgame.net.bean.UserLoginResponseBean

/**
 * Sends the request beans as JSON (POST) to their host + path; answers come back on the main thread.
 */
object CoinNetworkClient {
    /**
     * Replaces the host strings when set, e.g. with a server stand-in started on another port.
     */
    var hostOverride: String? = null

    /**
     * The signed-in user's token, sent with requests that carry none.
     */
    var accessToken: String? = null

    /**
     * Shared by send and JsonRequest. With default settings Gson skips transient fields and null
     * values, so hostConfig and an unset token never reach the body.
     */
    private val gson = Gson()

    /**
     * Created on the first request from the app context that QuizAppState gives.
     */
    private val queue: RequestQueue by lazy { Volley.newRequestQueue(QuizAppState.getContext()) }

    /**
     * The overloads pick path and response class by the bean's static type, so a new request type
     * needs its own overload here.
     */
    fun request(bean: UserLoginRequestBean, callback: ResponseCallback<UserLoginResponseBean>) =
        send(UserLoginRequestBean.REQUEST_PATH, bean, UserLoginResponseBean::class.java, callback)

    fun request(bean: CaptchaRequestBean, callback: ResponseCallback<CaptchaResponseBean>) =
        send(CaptchaRequestBean.REQUEST_PATH, bean, CaptchaResponseBean::class.java, callback)

    fun request(bean: CoinInfoRequestBean, callback: ResponseCallback<CoinInfoResponseBean>) =
        send(CoinInfoRequestBean.REQUEST_PATH, bean, CoinInfoResponseBean::class.java, callback)

    fun request(bean: CoinOrderRequestBean, callback: ResponseCallback<CoinOrderResponseBean>) =
        send(CoinOrderRequestBean.REQUEST_PATH, bean, CoinOrderResponseBean::class.java, callback)

    fun request(bean: CoinOptRequestBean, callback: ResponseCallback<CoinOptResponseBean>) =
        send(CoinOptRequestBean.REQUEST_PATH, bean, CoinOptResponseBean::class.java, callback)

    fun request(bean: ServerTimeRequestBean, callback: ResponseCallback<ServerTimeResponseBean>) =
        send(ServerTimeRequestBean.REQUEST_PATH, bean, ServerTimeResponseBean::class.java, callback)

    fun request(bean: SignInInfoRequestBean, callback: ResponseCallback<SignInInfoResponseBean>) =
        send(SignInInfoRequestBean.REQUEST_PATH, bean, SignInInfoResponseBean::class.java, callback)

    fun request(bean: UniversalBonusRequestBean, callback: ResponseCallback<UniversalBonusResponseBean>) =
        send(UniversalBonusRequestBean.REQUEST_PATH, bean, UniversalBonusResponseBean::class.java, callback)

    fun request(bean: CommonActivityStatisticRequestBean, callback: ResponseCallback<CommonActivityStatisticResponseBean>) =
        send(CommonActivityStatisticRequestBean.REQUEST_PATH, bean, CommonActivityStatisticResponseBean::class.java, callback)

    fun request(bean: CashOutRuleRequestBean, callback: ResponseCallback<CashOutRuleResponseBean>) =
        send(CashOutRuleRequestBean.REQUEST_PATH, bean, CashOutRuleResponseBean::class.java, callback)

    fun request(bean: FeedbackRequestBean, callback: ResponseCallback<FeedbackResponseBean>) =
        send(FeedbackRequestBean.REQUEST_PATH, bean, FeedbackResponseBean::class.java, callback)

    fun submitCommonActivity(bean: CommonActivityRequestBean, callback: ResponseCallback<CommonActivityResponseBean>) =
        send(CommonActivityRequestBean.REQUEST_PATH, bean, CommonActivityResponseBean::class.java, callback)

    private fun <T> send(path: String, bean: BaseRequestBean, type: Class<T>, callback: ResponseCallback<T>) {
        // The offline check comes first: onNoNetwork runs synchronously on the caller's thread,
        // before any token is set or URL built.
        if (!NetworkUtils.isNetworkAvailable(QuizAppState.getContext())) {
            callback.onNoNetwork()
            return
        }
        // A token the bean already carries wins; otherwise the current signed-in token is used,
        // which is still null before sign-in.
        if (bean.accessToken == null) {
            bean.accessToken = accessToken
        }
        // hostOverride, when set, replaces the host for every bean. Otherwise the bean's
        // hostConfig must have been set, as the coin beans do in their init, or reading the
        // lateinit property throws. E.g. a host H with CoinInfoRequestBean gives
        // H/api/v1/coin/info.
        val url = (hostOverride ?: bean.hostConfig.host) + path
        queue.add(JsonRequest(url, gson.toJson(bean), type, callback))
    }

    /**
     * Volley request that posts a prepared JSON string and parses the answer into type; Volley
     * errors go straight to callback.onError through the error listener.
     */
    private class JsonRequest<T>(
        url: String,
        private val body: String,
        private val type: Class<T>,
        private val callback: ResponseCallback<T>
    ) : Request<T>(Method.POST, url, Response.ErrorListener { callback.onError(it) }) {
        init {
            // Caching is off, so every call reaches the server instead of Volley replaying a
            // stored answer.
            setShouldCache(false)
        }

        override fun getBodyContentType() = "application/json; charset=utf-8"

        override fun getBody(): ByteArray = body.toByteArray(Charsets.UTF_8)

        // Runs on a Volley worker thread. An empty body makes Gson return null, which becomes a
        // JsonParseException; malformed JSON throws a subclass of it, and both end as a ParseError
        // in onError.
        override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
            Response.success(gson.fromJson(String(response.data, Charsets.UTF_8), type)
                ?: throw JsonParseException("empty response"), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JsonParseException) {
            Response.error(ParseError(e))
        }

        // Volley calls this on the main thread, so callbacks may set LiveData values directly.
        override fun deliverResponse(response: T) = callback.onResponse(response)
    }
}
