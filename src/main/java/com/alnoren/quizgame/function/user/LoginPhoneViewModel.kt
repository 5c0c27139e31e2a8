/*
 * Drives the phone sign-in code screen through two LiveData. resultLiveData goes to Loading, then
 * to Success with the phone number or to Failure, and countDownLiveData counts the resend wait.
 * The countdown starts only after the server accepts a request, and each new success restarts it
 * from the full minute.
 */
package com.alnoren.quizgame.function.user

import androidx.lifecycle.MutableLiveData
import com.android.volley.VolleyError
import com.alnoren.quizgame.common.BaseViewModel
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.CaptchaRequestBean
import com.alnoren.quizgame.net.bean.CaptchaResponseBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Verification codes for phone sign-in: the request, and the wait (ms, 0: may ask again) before
 * the next one.
 */
class LoginPhoneViewModel : BaseViewModel() {
    val countDownLiveData = MutableLiveData(0L)

    val resultLiveData = MutableLiveData<Resource<LoadResult>>()

    private var countDown: Job? = null

    /**
     * Failures: FailureResult(server code: 3009 too many today, 3017 refused), -1 when the server
     * was not reached.
     */
    fun sendCaptcha(phoneNumber: String, captchaType: String) {
        // The value is set synchronously, so sendCaptcha must be called on the main thread; the
        // no-network callback can also arrive within this call.
        resultLiveData.value = Resource(LoadResult.LoadingResult())
        val bean = CaptchaRequestBean().apply {
            this.phoneNumber = phoneNumber
            this.captchaType = captchaType
        }
        CoinNetworkClient.request(bean, object : ResponseCallback<CaptchaResponseBean> {
            override fun onResponse(response: CaptchaResponseBean) {
                if (response.errorCode == 0) {
                    resultLiveData.value = Resource(LoadResult.SuccessResult(phoneNumber))
                    startCountDown()
                } else {
                    // A non-zero errorCode arrives here rather than in onError, because the client
                    // reports only transport and parse failures there.
                    resultLiveData.value = Resource(LoadResult.FailureResult(response.errorCode, response.errorMessage))
                }
            }

            override fun onError(error: VolleyError) {
                resultLiveData.value = Resource(LoadResult.FailureResult(-1, error.toString()), error)
            }

            override fun onNoNetwork() {
                resultLiveData.value = Resource(LoadResult.FailureResult(-1))
            }
        })
    }

    private fun startCountDown() {
        // Cancels any running countdown, so two loops never write the value at the same time.
        countDown?.cancel()
        countDown = launch {
            var left = COUNT_DOWN_MILLIS
            // Publishes 60000, 59000 and so on down to 1000, a second apart, and then 0.
            while (left > 0) {
                countDownLiveData.value = left
                delay(1000)
                left -= 1000
            }
            countDownLiveData.value = 0L
        }
    }

    private companion object {
        const val COUNT_DOWN_MILLIS = 60_000L
    }
}
