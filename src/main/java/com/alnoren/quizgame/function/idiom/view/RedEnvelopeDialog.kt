/*
 * Shows a non-cancelable red-envelope dialog whose opened view appears only after the rewarded
 * video ad at position 45 reports it was shown; the reward is then credited through a coin fly
 * animation. onCreate picks a provisional reward from the crowd config range, starts interstitial
 * loads, observes positions 45 and 46 through one shared observer, and wires the open, continue
 * and close buttons. When the video ad calls onAdShowed, the reward is recomputed from the coin
 * config and the closed layout is swapped for the opened one. Layout listeners then start the coin
 * animation and a native ad load sized to its container. The mutable reward field is shared by
 * onCreate, the ad listener and the animation.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.alnoren.quizgame.view.CoinPolymericView
import com.alnoren.quizgame.dialog.CoinFlyAnimator
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.livedata.buildStyledSpan
import com.alnoren.quizgame.livedata.locateCenterInWindow
import quizgame.app.R
import java.util.Locale

/**
 * Implements CoinAnimHost so that CoinFlyAnimator can draw into coin_anim_layer through
 * getCoinAnimLayer.
 */
class RedEnvelopeDialog(activity: Activity, tag: String) : BaseDialog<RedEnvelopeDialog>(activity, tag),
    CoinFlyAnimator.CoinAnimHost {

    companion object {
        private const val TAG = "RedEnvelopeDialog"
    }

    /**
     * Invoked when the video ad is shown and the envelope opens.
     */
    private var onOpenedCallback: (() -> Unit)? = null

    /**
     * Each view model is fetched lazily from AppViewModelProvider on first use, not when the
     * dialog is constructed.
     */
    private val userViewModel: UserViewModel by lazy {
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }
    private val withdrawViewModel: WithdrawViewModel by lazy {
        AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
    }
    private val globalPropertyViewModel: GlobalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }
    private val netProfitViewModel: NetProfitViewModel by lazy {
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java)
    }

    /**
     * Starts as a random value from onCreate, is replaced inside onAdShowed, and is read again by
     * the layout listener when the animation plays.
     */
    private var reward: Int = 0

    /**
     * Runs during construction, before onCreate. requestWindowFeature has to come before
     * setContentView, and the layout has to be set here so that the later findViewById calls find
     * their views.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.idiom_red_envelope_dialog)
    }

    /**
     * A single lazy instance is observed on several live data objects, including the interstitial
     * module 40. It therefore filters by position first, so updates from module 40 never touch the
     * loading view.
     */
    private val loadObserver by lazy {
        Observer<Resource<AdLoadState>> {
            val state = it.data
            // 45: red envelope video ad, 46: native ad
            if (state.position != 45 && state.position != 46) {
                return@Observer
            }
            // Any result for 45 or 46, success or failure, hides the spinner that the open button
            // shows.
            val loadingView = findViewById<View>(R.id.loading_view)
            loadingView.visibility = View.GONE
            when (state) {
                is AdLoadState.Success -> {
                    when (state.position) {
                        45 -> {
                            showRedEnvelopeAd()
                        }
                        46 -> {
                            showNativeAd()
                        }
                    }

                }
                is AdLoadState.Failure -> {
                    // Only a failed video ad on a visible dialog gets a toast; a failed native ad
                    // is silent.
                    if (isShowing && state.position == 45) {
                       showToastResource(R.string.reward_ad_load_fail)
                    }
                }
            }
        }
    }

    /**
     * Skips loading when module 40 already has a cached ad. Updates from its live data reach
     * loadObserver, but the position filter drops them.
     */
    private fun loadAd() {
        val moduleId = getInterstitialAdModuleId()
        if (!AdLoader.hasAd(moduleId)) {
            Logger.info(TAG, "[广告(插屏广告)] 加载")
            AdLoader.loadAd(activity, moduleId)
            AdLoader.getAdLiveData(moduleId).observe(this, loadObserver)
        }
    }

    /**
     * Returns true only when a cached module 40 ad exists and carries data. A missing ad and
     * missing data both log a warning and fall through to false.
     */
    private fun showPopupAd(): Boolean {
        Logger.info(TAG, "[广告(插屏)] 展示广告")
        val ad = AdLoader.getAd(getInterstitialAdModuleId())
        ad?.let {
            val adData = it.data
            if (adData != null) {
                Logger.info(TAG, "[广告(插屏)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, adData))
                return true
            } else {
                Logger.warn(TAG, "[广告(插屏)] 展示失败, 数据异常")
            }
        }?: let {
            Logger.warn(TAG, "[广告(插屏)] 展示失败, 没有广告数据")
        }
        return false
    }

    /**
     * Returns false without attaching a listener when there is no cached position 45 ad or it has
     * no data.
     */
    private fun showRedEnvelopeAd(): Boolean {
        val ad = AdLoader.getAd(45)
        ad?.let {
            val adData = it.data
            if (adData != null) {
                // The listener is set before showAd so that onAdShowed can update the
                // opened-envelope views.
                it.setAdListener(object : AdBean.AdListenerAdapter() {
                    override fun onAdShowed() {
                        super.onAdShowed()
                        // 计算视频奖励
                        val config = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
                        // The current reward is passed in as the base, so this replaces the random
                        // value picked in onCreate with the configured amount. The ad's reward is
                        // verified only after it is shown, so the base multiple applies.
                        reward = config.getCoinAmount(1f, reward)
                        val desc = activity.getString(R.string.idiom_reward_dialog_desc2, reward)
                        val content = desc.buildStyledSpan(
                            reward.toString(),
                            Color.parseColor("#FF5000"),
                            flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        val tvDesc = findViewById<TextView>(R.id.tv_desc2)
                        tvDesc.text = content
                        findViewById<ConstraintLayout>(R.id.cl_envelope_closed).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_envelope_opened).visibility = View.VISIBLE
                        findViewById<View>(R.id.layout_top_coin).visibility = View.VISIBLE
                        // The animation waits for the next layout of cl_content, so the newly
                        // visible views have window positions for locateCenterInWindow. The
                        // listener then removes itself, so the animation runs once.
                        findViewById<ConstraintLayout>(R.id.cl_content)
                            .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View?,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                                ) {
                                    playCoinAnimation(
                                        reward,
                                        QuizAppState.getContext().getString(R.string.video_cash_in_desc), true)
                                    findViewById<ConstraintLayout>(R.id.cl_content)
                                        ?.removeOnLayoutChangeListener(this)
                                }
                            })
                        // 内部推广告
                        findViewById<NativeAdContainer>(R.id.fl_ad_container)
                            .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View?,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                                ) {
                                    // The native ad load waits until the container is laid out, so
                                    // its measured width can be set on the request. showNativeAd
                                    // later shows that ad only if the container still has the same
                                    // width.
                                    AdLoader.loadAd(activity, 46) {
                                        it.setWidth(findViewById<NativeAdContainer>(R.id.fl_ad_container).width)
                                    }
                                    findViewById<NativeAdContainer>(R.id.fl_ad_container)
                                        .removeOnLayoutChangeListener(this)
                                }
                            })
                        // 上传打开统计
                        onOpenedCallback?.invoke()
                        Seq103OperationStatistic.uploadData(
                            operationCode = "idioms_pocket_reward"
                        )

                    }
                })
                // This returns right after the request is made; the opened state changes only when
                // onAdShowed fires.
                AdShowUtil.showAd(AdShowRequest(activity, adData))
                return true
            } else {
                return false
            }
        }
        return false
    }

    /**
     * An ad loaded for a different container width is left unused and false is returned. The
     * container is emptied before showing. The lambda passed with the request empties and hides
     * the container again.
     */
    private fun showNativeAd(): Boolean {
        if (!AdSwitch.isNativeAdEnabled()) {
            return false
        }
        val ad = AdLoader.getAd(46)
        ad?.let {
            if (it.width == findViewById<NativeAdContainer>(R.id.fl_ad_container).width){
                val adData = it.data
                if (adData != null) {
                    findViewById<NativeAdContainer>(R.id.fl_ad_container).removeAllViews()
                    AdShowUtil.showAd(AdShowRequest(activity, adData, findViewById(R.id.fl_ad_container)) {
                        findViewById<NativeAdContainer>(R.id.fl_ad_container).apply {
                            removeAllViews()
                            visibility = View.GONE
                        }
                    })
                    return true
                }
            }
        }
        return false
    }

    /**
     * Converts coins to a cash string with two decimals, dividing by the first withdraw item's
     * coin-to-cash ratio or by 10000 when there is no item. For example, 12345 coins at rate 10000
     * gives 1.2345, which is formatted as 1.23. Locale.CHINA keeps a dot as the decimal separator.
     */
    private fun formatReward(value: Int): String {
        // 人民币 = 金币 / 比例
        val item = withdrawViewModel.withdrawItems.value?.getOrNull(0)
        val rate = item?.let {
            (it.coinAmount / it.cashAmount).toInt()
        } ?: 10000
        return String.format(Locale.CHINA, "%.2f", value * 1.0f / rate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // loadAd checks hasAd itself, so reaching it from both conditions does not request module
        // 40 again when an ad is already cached.
        if (AdSwitch.isInterstitialEnabled()) {
            loadAd()
        }
        if (AdSwitch.isCloseAdEnabled() && !AdSwitch.isCloseFullScreenVideo()) {
            loadAd()
        }
        // Both positions stay observed while the dialog is alive, so loads started later by the
        // open button or by onAdShowed still reach loadObserver.
        AdLoader.getAdLiveData(45).observe(this, loadObserver )
        AdLoader.getAdLiveData(46).observe(this, loadObserver )

        // keyC is read as "start,end", and the reward is drawn uniformly from the inclusive range:
        // "20,30" gives a value from 20 to 30. Any null along the chain gives 25. This value later
        // becomes the base passed to getCoinAmount.
        reward = globalPropertyViewModel.universalBonus.value?.idiomConfigs?.getConfigByCrowd()?.keyC?.split(",")?.let {
            val start = it[0].toInt()
            val end = it[1].toInt()
            return@let (start..end).random()
        } ?: 25
        // The open button only shows the spinner and starts the video ad load; loadObserver shows
        // the ad on Success.
        findViewById<ImageView>(R.id.iv_btn_open).setOnClickListener {
            val loadingView = findViewById<View>(R.id.loading_view)
            loadingView.visibility = View.VISIBLE
            AdLoader.loadAd(activity, 45)
            Seq103OperationStatistic.uploadData(
                entrance = "1",
                operationCode = "idioms_pocket_click"
            )
        }
        // Continue only dismisses. Coins are credited in the CoinFlyAnimator callback, not here.
        findViewById<ImageView>(R.id.iv_continue).setOnClickListener {
            dismiss()
        }
        // The dialog is dismissed first, then the close ad is shown. isCloseFullScreenVideo chooses
        // between the video ad and the interstitial.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
            Seq103OperationStatistic.uploadData(
                entrance = "2",
                operationCode = "idioms_pocket_click"
            )
            if (AdSwitch.isCloseAdEnabled()) {
                if (AdSwitch.isCloseFullScreenVideo()) {
                    showRedEnvelopeAd()
                } else {
                    showPopupAd()
                }
            }
        }
        // The inner observer is registered again each time userInfoLiveData emits a non-null user,
        // with this dialog as owner. It shows the coin count and its cash value from formatReward.
        userViewModel.userInfoLiveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            it.coinInfoLiveData.observe(this, Observer {
                val coin = it.existingCoin
                findViewById<TextView>(R.id.tv_coin).text = coin.toString()
                findViewById<TextView>(R.id.tv_desc3).text = activity.getString(
                    R.string.idiom_reward_dialog_desc3,
                    coin.toString(),
                    formatReward(coin))
            })
        })
        // Shows module 40 at creation. If loadAd has only just started loading, there is no ad
        // data yet, and showPopupAd logs a warning and returns false.
        if (AdSwitch.isInterstitialEnabled()) {
            showPopupAd()
        }
    }

    /**
     * Supplies the overlay view that CoinFlyAnimator draws the flying coins into.
     */
    override fun getCoinAnimLayer(): CoinAnimationLayer {
        return findViewById(R.id.coin_anim_layer)
    }

    /**
     * Ignores allowed and always calls the base dismiss.
     */
    override fun dismissDialog(allowed: Boolean) {
        super.dismiss()
    }

    /**
     * Must be set before the video ad is shown, because it is read inside onAdShowed.
     */
    fun setOnOpenedCallback(callback: () -> Unit) {
        onOpenedCallback = callback
    }

    /**
     * The coins start at the window center of iv_coin and report to the observer of
     * layout_top_coin. The completion lambda adds coin to net profit with desc. fromTop picks 20
     * animated coins instead of 10; the only caller passes true.
     */
    private fun playCoinAnimation(coin:Int, desc:String, fromTop: Boolean) {
        //金币UI动画处理
        val coinPolymericView = findViewById<CoinPolymericView>(R.id.layout_top_coin)
        val iv = findViewById<ImageView>(R.id.iv_coin)
        val sourceRect = iv.locateCenterInWindow()
        val coinAnimator = CoinFlyAnimator(
            this,
            sourceRect,
            coinPolymericView.coinAnimObserver
        ) {
            netProfitViewModel.addCoins(coin, desc, 11)
        }
        val coinCount = if (fromTop) 20 else 10
        coinAnimator.start(coin, coinCount, findViewById(R.id.cl_content))
    }

    /**
     * Uploads a show event each time the dialog is shown.
     */
    override fun onShow() {
        super.onShow()
        Seq103OperationStatistic.uploadData(
            operationCode = "idioms_pocket_show"
        )
    }

    /**
     * Module id used for every interstitial load, lookup and show in this dialog.
     */
    private fun getInterstitialAdModuleId(): Int {
        return 40
    }

    override fun canDismissOnBack(): Boolean {
        return true
    }


}
