/*
 * Shows the reward screen after an idiom level is cleared. It displays the coins earned and their
 * cash value, and it plays a coin-fly animation that credits those coins. It can also load and
 * show a rewarded video that raises the reward, a native ad and an interstitial. The reward and
 * native ad loads report back through one shared observer. That observer shows each ad on success,
 * so each ad is displayed only after its own load finishes.
 */
package com.alnoren.quizgame.function.idiom.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.dialog.CoinFlyAnimator
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.livedata.buildStyledSpan
import com.alnoren.quizgame.livedata.locateCenterInWindow
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.alnoren.quizgame.view.CoinPolymericView
import quizgame.app.R
import java.util.Locale

/**
 * Dialog built from one layout. stagesToEnvelope fills the envelope line, and coinGained is the
 * amount credited when the dialog is shown. As the CoinAnimHost it supplies the layer that
 * CoinFlyAnimator draws into.
 */
class RewardGainedDialog(
    activity: Activity,
    tag: String,
    private val stagesToEnvelope: Int,
    private var coinGained: Int
) : BaseDialog<RewardGainedDialog>(activity, tag), CoinFlyAnimator.CoinAnimHost {

    companion object {
        private const val TAG = "RewardGainedDialog"
        private const val AD_POSITION_INSERT = 40
        private const val AD_POSITION_NATIVE = 43
        private const val AD_POSITION_REWARD = 44
        private const val CONFIG_ID_COIN_CONFIG = 1171
    }
    /**
     * The view models come lazily from the app-wide provider, so the dialog reads shared user,
     * withdraw and profit state rather than its own copies.
     */
    private val userViewModel by lazy {
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }
    private val withdrawViewModel by lazy {
        AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
    }
    private val netProfitViewModel: NetProfitViewModel by lazy {
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.idiom_reward_gained_dialog)
    }

    override fun getCoinAnimLayer(): CoinAnimationLayer = findViewById(R.id.coin_anim_layer)

    /**
     * withAnimation is ignored; every request closes the dialog at once.
     */
    override fun dismissDialog(withAnimation: Boolean) {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are attached before any loadAd call below, so results from those loads
        // reach resultObserver.
        AdLoader.getAdLiveData(AD_POSITION_REWARD).observe(this, resultObserver)
        AdLoader.getAdLiveData(AD_POSITION_NATIVE).observe(this, resultObserver)

        // A zero or negative count hides the envelope line entirely.
        if (stagesToEnvelope > 0) {
            findViewById<TextView>(R.id.tv_desc1).text = activity.getString(R.string.idiom_reward_dialog_desc1, stagesToEnvelope)
        } else {
            findViewById<TextView>(R.id.tv_desc1).visibility = View.GONE
        }
        // The coin count inside the text is coloured so it stands out from the rest of the
        // sentence.
        val desc2 =
            activity.getString(R.string.idiom_reward_dialog_desc2, coinGained).buildStyledSpan(
                coinGained.toString(), Color.parseColor("#FF5000"), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        findViewById<TextView>(R.id.tv_desc2).text = desc2
        // Only shows the loading view and starts the load. resultObserver hides the loading view
        // when the load result arrives and plays the video if it succeeded.
        findViewById<LinearLayoutCompat>(R.id.ll_double_reward).setOnClickListener {
            findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(activity, AD_POSITION_REWARD)
            Seq103OperationStatistic.uploadData(
                position = "1",
                operationCode ="idioms_clear_click",
            )
        }
        findViewById<TextView>(R.id.tv_continue).setOnClickListener {
            dismiss()
            Seq103OperationStatistic.uploadData(
                position = "2",
                operationCode ="idioms_clear_click",
            )
        }
        findViewById<ImageView>(R.id.iv_continue).setOnClickListener { dismiss() }
        // The native ad waits for the container's first layout so the request can carry the
        // container's real width. The listener removes itself, so only one load is made.
        // showNativeAd later rejects an ad whose width no longer matches the container.
        findViewById<NativeAdContainer>(R.id.fl_ad_container).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                AdLoader.loadAd(activity, AD_POSITION_NATIVE) {
                    it.width = findViewById<NativeAdContainer>(R.id.fl_ad_container).width
                }
                findViewById<NativeAdContainer>(R.id.fl_ad_container)
                    .removeOnLayoutChangeListener(this)
            }

        })
        // Each user info emission attaches an observer to that user's coin data. The balance and
        // its cash value then refresh whenever the coins change.
        userViewModel.userInfoLiveData.observe(this) { userInfo ->
            userInfo ?: return@observe
            userInfo.coinInfoLiveData.observe(this@RewardGainedDialog) { coinInfo ->
                val coin = coinInfo.existingCoin
                findViewById<TextView>(R.id.tv_coin).text = coin.toString()
                findViewById<TextView>(R.id.tv_desc3).text =
                    activity.getString(R.string.idiom_reward_dialog_desc3, coin.toString(), formatCoinRatio(coin))
            }
        }
        // loadInsertAd only starts a load when nothing is cached. showInsertAd only displays an
        // interstitial that is already cached, because resultObserver ignores position 40. An
        // interstitial loaded here is therefore left for a later show.
        if (AdSwitch.isInterstitialEnabled()) {
            loadInsertAd()
        }
        if (AdSwitch.isInterstitialEnabled()) {
            showInsertAd()
        }
    }

    override fun onShow() {
        super.onShow()
        // The start point of the animation is measured from iv_coin, so it must wait until
        // cl_content has laid out. Removing the listener makes the level coins play, and get
        // credited, only once.
        findViewById<ConstraintLayout>(R.id.cl_content).addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                playCoinAnimation(coinGained, "成语通过奖励", false)
                findViewById<ConstraintLayout>(R.id.cl_content)?.removeOnLayoutChangeListener(this)
            }

        })
        Seq103OperationStatistic.uploadData(
            operationCode ="idioms_clear_show",
        )
    }

    /**
     * Flies coins from the centre of iv_coin to the top coin view. The lambda given to
     * CoinFlyAnimator is where the coins are actually recorded through addCoins. animToStore only
     * changes the second argument to start, from 10 to 20.
     */
    private fun playCoinAnimation(coin: Int, desc: String, animToStore: Boolean) {
        val coinView = findViewById<CoinPolymericView>(R.id.layout_top_coin)
        val fromView = findViewById<ImageView>(R.id.iv_coin)
        val animStart = fromView.locateCenterInWindow()
        CoinFlyAnimator(this, animStart, coinView.coinAnimObserver) {
            netProfitViewModel.addCoins(coin = coin, desc = desc, type = 11)
        }.start(
            coin, if (animToStore) 20 else 10, findViewById(R.id.cl_content)
        )
    }

    /**
     * Returns whether an ad was handed to AdShowUtil. A cached bean without data counts as a
     * failure, just like having no bean at all.
     */
    private fun showInsertAd(): Boolean {
        Logger.info(TAG, "[广告(插屏)] 展示广告")
        val ad = AdLoader.getAd(adPosition)
        return if (ad != null) {
            val adData = ad.data
            if (adData != null) {
                Logger.info(TAG, "[广告(插屏)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, adData))
                true
            } else {
                Logger.error(TAG, "[广告(插屏)] 展示失败, 数据异常")
                false
            }
        } else {
            Logger.error(TAG, "[广告(插屏)] 展示失败, 没有广告数据")
            false
        }
    }
    /**
     * Returns early without an activity. A cached ad at the position skips both the load and the
     * extra observer.
     */
    private fun loadInsertAd() {
        val activity = this.activity ?: return
        val position = adPosition
        if (!AdLoader.hasAd(position)) {
            Logger.info(TAG, "[广告(插屏广告)] 加载")
            AdLoader.loadAd(activity, position)
            AdLoader.getAdLiveData(position).observe(this, resultObserver)
        }
    }
    /**
     * Turns coins into a cash figure with two decimals. It uses the coin-to-cash rate of the first
     * withdraw item, and 10000 when there is none. For example, 25000 coins at a rate of 10000
     * gives "2.50". The rate is truncated to an Int before dividing.
     */
    private fun formatCoinRatio(coin: Int): String {
        val withdrawItems = withdrawViewModel.withdrawItems.value
        var ratio = 10000
        withdrawItems?.getOrNull(0)?.let {
            ratio = (it.coinAmount / it.cashAmount).toInt()
        }
        return String.format(Locale.CHINA, "%.2f", coin * 1.0f / ratio)
    }

    /**
     * Always the interstitial position, 40.
     */
    private val adPosition: Int
        private get() = AD_POSITION_INSERT
    /**
     * Kept as one lazy instance so the same observer object is shared by every ad LiveData it is
     * attached to.
     */
    private val resultObserver by lazy {
        Observer<Resource<AdLoadState>> {
            val adState = it.data
            if (adState.position != AD_POSITION_REWARD && adState.position != AD_POSITION_NATIVE) {
                return@Observer
            }
            // Only the rewarded ad's result ends the loading that its button started.
            if (adState.position == AD_POSITION_REWARD) {
                // The loading view is hidden on success and on failure alike, so the button never
                // stays blocked.
                findViewById<View>(R.id.loading_view).visibility = View.GONE
            }
            if (adState is AdLoadState.Success) {
                when (adState.position) {
                    AD_POSITION_NATIVE -> showNativeAd()
                    AD_POSITION_REWARD -> showRewardVideoAd()
                }
            } else if (adState is AdLoadState.Failure) {
                // The failure toast appears only for the rewarded ad, and only while the dialog is
                // still showing.
                if (isShowing && adState.position == AD_POSITION_REWARD) {
                    showToastResource(R.string.reward_ad_load_fail)
                }
            }
        }
    }

    /**
     * The listener is set before the ad is shown so the reward callback is bound to this dialog.
     * It returns false without showing anything when the bean or its data is missing.
     */
    private fun showRewardVideoAd(): Boolean {
        val bean = AdLoader.getAd(AD_POSITION_REWARD) ?: return false
        val adData = bean.data ?: return false
        bean.adListener = object : AdBean.AdListenerAdapter() {
            override fun onRewardVerified() {
                super.onRewardVerified()
                // After the reward, the double and continue buttons are hidden, leaving only
                // iv_continue to close the dialog. This prevents the reward being claimed twice.
                findViewById<LinearLayoutCompat>(R.id.ll_double_reward).visibility = View.GONE
                findViewById<TextView>(R.id.tv_continue).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_continue).visibility = View.VISIBLE
                // The rewarded amount is based on three times the level coins, then adjusted by
                // the coin config for the reward the ad verified. For example, 50 coins gives a base of 150
                // before adjustment.
                val rewardCoin = (ConfigManager.getInstance().getConfigBean(
                    CONFIG_ID_COIN_CONFIG
                ) as CoinConfigBean)
                    .getCoinAmount(bean.rewardAmount, coinGained * 3)
                // The text now shows the whole reward, while the animation adds only the
                // difference. For example, coinGained 50 and rewardCoin 150 show 150 and credit
                // 100, because 50 were already credited on show.
                val desc2 = activity.getString(
                    R.string.idiom_reward_dialog_desc2, rewardCoin
                ).buildStyledSpan(rewardCoin.toString(), Color.parseColor("#FF5000"), flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_desc2).text = desc2
                findViewById<TextView>(R.id.tv_desc1).visibility = View.GONE
                // The level coins were settled on show, so only the rest of rewardCoin is added.
                playCoinAnimation(
                    coin = rewardCoin - coinGained,
                    desc = QuizAppState.getContext()
                        .getString(R.string.video_cash_in_desc),
                    animToStore = true
                )
                Seq103OperationStatistic.uploadData(
                    operationCode = "idioms_double_coin",
                )
            }
        }
        AdShowUtil.showAd(AdShowRequest(activity, adData))
        return true
    }

    /**
     * Shows nothing when native ads are switched off, when the bean is missing, or when the bean's
     * width differs from the container's.
     */
    private fun showNativeAd(): Boolean {
        if (!AdSwitch.isNativeAdEnabled()) {
            return false
        }
        val bean = AdLoader.getAd(AD_POSITION_NATIVE) ?: return false
        if (bean.width != findViewById<NativeAdContainer>(R.id.fl_ad_container).width) {
            return false
        }
        val adData = bean.data ?: return false
        // Clears any earlier ad view so the container holds only this one.
        findViewById<NativeAdContainer>(R.id.fl_ad_container).removeAllViews()
        AdShowUtil.showAd(
            AdShowRequest(
                activity,
                adData,
                findViewById(R.id.fl_ad_container)
            ) {
                // The callback passed to the request empties the container and hides it.
                findViewById<NativeAdContainer>(R.id.fl_ad_container).removeAllViews()
                findViewById<NativeAdContainer>(R.id.fl_ad_container).visibility = View.GONE
            }
        )
        return true
    }

    /**
     * Lets the back key close the dialog through BaseDialog.
     */
    override fun canDismissOnBack(): Boolean = true
}
