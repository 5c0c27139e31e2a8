/*
 * Shows a reward dialog with the coins just awarded (highlighted in red), the user's current coin
 * balance and its money value, plus a close button and an ad button. The balance follows the user
 * LiveData: each non-null user info moves the coin observer to that user's coin LiveData, and each
 * coin update rewrites the balance text. The money value uses the first withdraw item's
 * coin-to-cash ratio. The ad button shows a cached ad from AdLoader, or starts a load and waits on
 * its LiveData. Closing the ad shows a toast and dismisses the dialog.
 */
package com.alnoren.quizgame.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.livedata.buildStyledSpan
import com.alnoren.quizgame.net.bean.CoinInfo
import java.util.Locale
import quizgame.app.R

class CoinRewardDialog : BaseDialog<CoinRewardDialog> {

    private val userViewModel = lazy { AppViewModelProvider.getProvider()[UserViewModel::class.java] }
    private val withdrawViewModel = lazy { AppViewModelProvider.getProvider()[WithdrawViewModel::class.java] }

    protected constructor() : super(null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coin_reward)
        initViews()
    }

    override fun canDismissOnBack(): Boolean = true

    private fun initViews() {
        // When coin is 0, a plain tip string replaces the highlighted sentence.
        if (coin != 0) {
            findViewById<TextView>(R.id.tv_add_content).apply {
                // The coin value is inserted into the sentence and also passed as text to
                // buildStyledSpan with the red color.
                text = activity.getString(R.string.dialog_add_coin_content, coin).buildStyledSpan(
                    "$coin",
                    textColor = Color.parseColor("#EB3F41"),
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            findViewById<TextView>(R.id.tv_add_content).apply {
                text = activity.getString(R.string.no_get_coin_tips)
            }
        }
        // The dialog is the lifecycle owner, so these observers stop with it; a null user info
        // leaves the balance text unchanged.
        userViewModel.value.userInfoLiveData.observe(this) { userInfo ->
            if (userInfo == null) {
                return@observe
            }
            // One coin observer: the one on the user emitted before is dropped.
            coinInfoSource?.removeObservers(this)
            coinInfoSource = userInfo.coinInfoLiveData
            userInfo.coinInfoLiveData.observe(this) { coinInfo ->
                showCoinInfo(coinInfo)
            }
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_double).setOnClickListener {
            showRewardAd()
        }
    }

    private fun showCoinInfo(coinInfo: CoinInfo?) {
        findViewById<TextView>(R.id.tv_my_coin).apply {
            // A missing coin info shows a balance of 0, and a missing or zero balance keeps the
            // money text at "0".
            val coinStr = "${coinInfo?.existingCoin ?: 0}"
            var moneyStr = "0"
            if (coinInfo != null && coinInfo.existingCoin != 0) {
                val withdrawList = withdrawViewModel.value.withdrawItems.value
                val firstItem = withdrawList?.getOrNull(0)
                // Coins per money unit; falls back to 10000 when no withdraw item is known
                val base = if (withdrawList != null && firstItem != null) {
                    (firstItem.coinAmount / firstItem.cashAmount).toInt()
                } else {
                    10000
                }
                // Locale.CHINA keeps a dot as the decimal separator.
                moneyStr = String.format(Locale.CHINA, "%.2f", coinInfo.existingCoin * 1.0f / base)
            }
            text = activity.getString(R.string.dialog_coin_reward_money, coinStr, moneyStr)
        }
    }

    private var coin = 0

    /**
     * Holds the coin LiveData being observed so it can be detached when a new user info arrives.
     */
    private var coinInfoSource: LiveData<CoinInfo>? = null

    /**
     * Stays 0 in this class, so every AdLoader call uses this one position.
     */
    private var adPosition = 0
    /**
     * Only a Success state shows the ad; other states leave the loading view visible.
     */
    private val adObserver = Observer<Resource<AdLoadState>> { state ->
        if (state.data is AdLoadState.Success) AdLoader.getAd(adPosition)?.let { showAd(it) }
    }

    private fun showRewardAd() {
        val adBean = AdLoader.getAd(adPosition)
        if (adBean != null) {
            showAd(adBean)
        } else {
            findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(activity, adPosition)
            // Reusing one observer instance with the same owner means repeated taps register no
            // second observer, though loadAd runs again on each tap.
            AdLoader.getAdLiveData(adPosition).observe(this, adObserver)
        }
    }

    private fun showAd(it: AdBean) {
        // The listener is set before showing, so its callbacks apply to this showing.
        it.adListener = object : AdBean.AdListenerAdapter() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                // Hides the loading view that showRewardAd may have made visible.
                findViewById<View>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onAdClosed() {
                super.onAdClosed()
                Toast.makeText(activity, "激励视频关闭，获取奖励", Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        // The bean's data must be non-null here, or the non-null assertion throws.
        AdShowUtil.showAd(AdShowRequest(activity, it.data!!))
    }
}
