/*
 * Holds the cash-out options and turns coins into cash text. The request starts as soon as the
 * view model is created, and its answer arrives on the main thread. Until a successful answer
 * arrives, withdrawItems stays empty and the rate falls back to 10000.
 */
package com.alnoren.quizgame.function.withdraw

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.alnoren.quizgame.common.net.ResponseCallback
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.net.CoinNetworkClient
import com.alnoren.quizgame.net.bean.CashOutRuleRequestBean
import com.alnoren.quizgame.net.bean.CashOutRuleResponseBean
import java.util.Locale

/**
 * The withdraw options (the server's cash-out rules), loaded once when first asked for.
 */
class WithdrawViewModel : ViewModel() {
    val withdrawItems = MutableLiveData<ArrayList<WithdrawItem>>()

    init {
        load()
    }

    /**
     * Can be called again to retry; a successful answer replaces the whole list.
     */
    fun load() {
        CoinNetworkClient.request(CashOutRuleRequestBean(), object : ResponseCallback<CashOutRuleResponseBean> {
            override fun onResponse(response: CashOutRuleResponseBean) {
                val items = response.data
                // Errors and missing data only log, leaving any earlier list in place.
                if (response.errorCode == 0 && items != null) {
                    // Copied into a new ArrayList because the LiveData holds an ArrayList and the
                    // response gives a List.
                    withdrawItems.value = ArrayList(items)
                } else {
                    Logger.warn(TAG, "cash-out rules: ${response.errorCode} ${response.errorMessage}")
                }
            }

            override fun onError(error: VolleyError) {
                Logger.warn(TAG, "cash-out rules: $error")
            }

            override fun onNoNetwork() {
                Logger.warn(TAG, "cash-out rules: no network")
            }
        })
    }

    /**
     * Coins per cash unit of the first option, 10000 while none is known.
     */
    fun coinRate(): Int = withdrawItems.value?.getOrNull(0)?.let { (it.coinAmount / it.cashAmount).toInt() } ?: 10000

    /**
     * Coins as cash, e.g. 12345 coins at 10000 give "1.23".
     */
    fun formatCash(coin: Int): String = String.format(Locale.CHINA, "%.2f", coin * 1.0f / coinRate())

    private companion object {
        const val TAG = "WithdrawViewModel"
    }
}
