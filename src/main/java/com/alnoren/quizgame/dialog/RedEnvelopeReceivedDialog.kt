/*
 * Shows a reward dialog that counts a progress bar up to the coin amount, then lets the user claim
 * the coins by tapping or pressing back. A tap first flies coins to the top coin view and claims
 * only when that animation ends. Alongside this it loads and shows one native ad in a container
 * and, when a remote switch allows it, one interstitial, shown once a 2-second timer fires. The
 * claim hands the coins to a view model picked by type, may open a follow-up dialog and dismisses.
 * The `claimed` flag makes sure the claim runs only once whichever path reaches it first.
 */
package com.alnoren.quizgame.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.FatTigerConfig
import com.alnoren.quizgame.sound.ActionGuard
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.livedata.locateCenterInWindow
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.alnoren.quizgame.view.CoinPolymericView
import quizgame.app.R

private const val TAG = "RedEnvelopeReceivedDialog"

/**
 * Acts as the host for CoinFlyAnimator by giving it the coin layer. `type` picks the ad positions,
 * the subtitle text, the analytics events and how the reward is credited.
 */
class RedEnvelopeReceivedDialog(
    activity: Activity,
    tag: String,
    val type: Int, // 0 新人红包， 1、2 连续签到红包
    private val coins: Int,
) : BaseDialog<RedEnvelopeReceivedDialog>(activity, tag), CoinFlyAnimator.CoinAnimHost {

    companion object {
        /**
         * Delay in milliseconds between onCreate and the first attempt to show the interstitial.
         */
        private const val TIMEOUT = 2000L
        /**
         * Native container positions: type 0 uses 27, type 1 uses 28 and type 2 uses 31.
         */
        private const val AD_POSITION_WITHDRAW_NEW_USER = 27

        private const val AD_POSITION_WITHDRAW_SIGN_IN = 28

        private const val AD_POSITION_WITHDRAW_NEW_USER_SHORT_CASH = 31

        /**
         * Interstitial ids: type 0 uses 41, and types 1 and 2 both use 42.
         */
        private const val AD_POPUP_SIGN_IN = 42
        private const val AD_POPUP_NEW_USER = 41
    }

    /**
     * The layout is set in the constructor, so every findViewById call in onCreate and later finds
     * its views.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_red_envelope_received)
    }

    /**
     * Set only by timeoutRunnable. Once true, an interstitial that finishes loading later is shown
     * straight from adObserver.
     */
    private var timedOut: Boolean = false

    /**
     * Guards claimRewardAndDismiss, since both the back key and the end of the coin flight call
     * it.
     */
    private var claimed: Boolean = false

    /**
     * Holds the coin LiveData now observed, so it can be detached when a new user object arrives.
     */
    private var coinInfoSource: LiveData<CoinInfo>? = null

    /**
     * Loaded in setupAds only for type 1; this class never shows an ad from this position.
     */
    private val preloadAdPosition = 5

    override fun canDismissOnBack(): Boolean {
        return true
    }

    /**
     * Back claims the reward only after the progress animation has shown cl_received. Before that
     * it is consumed and does nothing, because super is not called.
     */
    override fun onBackPressed() {
        val parent = findViewById<ConstraintLayout>(R.id.cl_received)
        if (parent.visibility == View.VISIBLE) {
            ActionGuard.play()
            // 领取红包
            claimRewardAndDismiss()
            when (type) {
                0 -> {
                    AnalyticsEvents.trackNewRewardReceiveClose()
                }
                1 -> {
                    AnalyticsEvents.trackNewSignInReceiveClose()
                }
            }
            // Runs after claimRewardAndDismiss, whose own dismiss has already removed the timeout
            // runnable.
            super.dismiss()
        }
    }

    /**
     * Fires once. If the interstitial is cached by then it is shown; if not, the flag lets
     * adObserver show it on load success.
     */
    private val timeoutRunnable = Runnable {
        if (!timedOut) {
            timedOut = true
            showPopupAd()
        }
    }

    /**
     * Each view model is fetched lazily from AppViewModelProvider on first use.
     */
    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }
    private val userViewModel by lazy {
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }
    private val netProfitViewModel by lazy {
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java)
    }

    /**
     * Maps type to the native container position. For example, type 2 gives 31, and any value
     * outside 0 to 2 falls back to 27.
     */
    private fun resolveAdPosition(): Int {
        return when (type) {
            0 -> {
                AD_POSITION_WITHDRAW_NEW_USER
            }
            1 -> {
                AD_POSITION_WITHDRAW_SIGN_IN
            }
            2 -> {
                AD_POSITION_WITHDRAW_NEW_USER_SHORT_CASH
            }
            else -> {
                AD_POSITION_WITHDRAW_NEW_USER
            }
        }
    }

    /**
     * Maps type to the interstitial id. Types 1 and 2 share 42, and everything else gets 41.
     */
    private fun resolvePopupId(): Int {
        return when (type) {
            0 -> {
                AD_POPUP_NEW_USER
            }
            1 -> {
                AD_POPUP_SIGN_IN
            }
            2 -> {
                AD_POPUP_SIGN_IN
            }
            else -> {
                AD_POPUP_NEW_USER
            }
        }
    }

    /**
     * Views are wired before ads start, and the 5-second count-up starts last. Show events are
     * tracked only for types 0 and 1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        setupAds()
        animateCoinProgress(coins)
        when (type) {
            0 -> {
                AnalyticsEvents.trackNewRewardReceiveShow()
            }
            1 -> {
                AnalyticsEvents.trackNewSignInReceiveShow()
            }
        }
    }

    /**
     * Sets the envelope amount, the claim button and both subtitles, and keeps tv_coin in step
     * with the user's existing coins.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.tv_envelope_coin).let {
            it.text = coins.toString()
        }
        findViewById<ImageView>(R.id.iv_btn_received).let {
            it.setOnClickListener {
                // One tap starts the coin flight; the reward is claimed once it lands
                it.setOnClickListener(null)
                startFlyCoins()
                when (type) {
                    0 -> {
                        AnalyticsEvents.trackNewRewardReceiveClick()
                    }
                    1 -> {
                        AnalyticsEvents.trackNewSignInReceiveClick()
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_subtitle_progress).let {
            it.text = getSubtitle(type)
        }
        findViewById<TextView>(R.id.tv_subtitle).let {
            it.text = getSubtitle(type)
        }
        userViewModel.userInfoLiveData.observe(this) {
            if (it == null) {
                return@observe
            }
            // One coin observer: the one on the user emitted before is dropped.
            coinInfoSource?.removeObservers(this)
            coinInfoSource = it.coinInfoLiveData
            it.coinInfoLiveData.observe(this) { coin ->
                findViewById<TextView>(R.id.tv_coin).let { tv ->
                    tv.text = (coin?.existingCoin ?: 0).toString()
                }
            }
        }
    }

    /**
     * The interstitial branch runs only when the config switch matching this type is on. The
     * native container ad is attempted for every type.
     */
    private fun setupAds() {
        if (shouldShowNewUserAd() || shouldShowSignInAd()) {
            val streamPosition = resolvePopupId()
            // A cached ad needs no load or observer; the timeout runnable alone shows it.
            if (!AdLoader.hasAd(streamPosition)) {
                Logger.info("NewSignInDialog", "")
                AdLoader.loadAd(activity, streamPosition)
                AdLoader.getAdLiveData(streamPosition).observe(this, adObserver)
            }
            // Posted whether or not a load started, so the interstitial is tried after 2 seconds
            // in both cases.
            postRunnableDelayed(TIMEOUT, timeoutRunnable)
        }
        // Posted so that it runs after the container has been laid out. An ad already cached at
        // the right width is shown; otherwise a fresh one is loaded.
        findViewById<NativeAdContainer>(R.id.ad_container).post {
            if (!showContainerAd()) {
                loadContainerAd()
            }
        }
        if (!AdLoader.hasAd(preloadAdPosition) && type == 1) {
            Logger.info(TAG, "")
            AdLoader.loadAd(activity, preloadAdPosition)
        }
    }

    /**
     * 展示连续签到/新人插屏广告
     */
    private fun showPopupAd(): Boolean {
        Logger.info(TAG, "")
        // Returns true only when a cached ad with non-null data was handed to AdShowUtil; a
        // missing ad or missing data returns false.
        val signInPopup =
            AdLoader.getAd(resolvePopupId())
        if (signInPopup != null) {
            val adData = signInPopup.data
            if (adData != null) {
                Logger.info(TAG, "[广告(插屏)] 展示成功")
                AdShowUtil.showAd(
                    AdShowRequest(
                        activity,
                        adData
                    )
                )
                return true
            } else {
                Logger.error(TAG, "")
                return false
            }
        } else {
            Logger.error(TAG, "[广告(插屏)] 展示失败, 没有广告数据")
            return false
        }
    }

    /**
     * 加载连续签到/新人信息流广告
     */
    private fun loadContainerAd() {
        Logger.info(TAG, "")
        // The load is posted on the container and given a size callback that fixes the ad width to
        // the sw_698dp dimension, the same width showContainerAd later demands.
        val adPosition = resolveAdPosition()
        findViewById<NativeAdContainer>(R.id.ad_container).post {
            AdLoader.loadAd(activity, adPosition, sizeCallback = {
                val width = activity.resources.getDimensionPixelSize(R.dimen.sw_698dp)
                it.setWidth(width)
                Logger.info(
                    TAG,
                    "${width}"
                )
            })
        }
        // Attached at once, before the posted load runs, so the success event reaches adObserver,
        // which then calls showContainerAd.
        AdLoader.getAdLiveData(adPosition).observe(this, adObserver)
    }

    /**
     * 展示连续签到/新人信息流广告
     */
    private fun showContainerAd(): Boolean {
        Logger.info(TAG, "")

        val signInContainer =
            AdLoader.getAd(resolveAdPosition())
        if (signInContainer != null) {
            // A cached ad whose width differs from sw_698dp is rejected. The false return makes
            // the caller load a new one at that width.
            if (signInContainer.width != activity.resources.getDimensionPixelSize(R.dimen.sw_698dp)) {
                val width = signInContainer.width
                val adContainer = findViewById<NativeAdContainer>(R.id.ad_container)
                Logger.error(
                    TAG,
                    "${width}:${adContainer.width}"
                )
                return false
            }
            val adData = signInContainer.data
            if (adData != null) {
                Logger.info(TAG, "")
                // The wrapper is made visible before the ad is shown in the container.
                findViewById<FrameLayout>(R.id.ad_container_wrapper).apply {
                    visibility = View.VISIBLE
                }
                AdShowUtil.showAd(
                    AdShowRequest(
                        activity,
                        adData,
                        findViewById<NativeAdContainer>(R.id.ad_container),
                        {
                            // Close callback: it clears the container, removes it from layout and
                            // leaves the wrapper INVISIBLE so its space stays reserved.
                            findViewById<NativeAdContainer>(R.id.ad_container).removeAllViews()
                            findViewById<NativeAdContainer>(R.id.ad_container).apply {
                                visibility = View.GONE
                            }
                            findViewById<FrameLayout>(R.id.ad_container_wrapper).apply {
                                visibility = View.INVISIBLE
                            }
                        }
                    )
                )
                return true
            } else {
                Logger.error(TAG, "")
                return false
            }
        } else {
            Logger.error(TAG, "[广告(信息流)] 展示失败, 没有广告数据")
            return false
        }
    }

    private fun claimRewardAndDismiss() {
        // Back during the coin flight claims it, and the flight's end then finds it claimed
        if (claimed) return
        claimed = true
        // 领取金币
        if (type == 0) {
            netProfitViewModel.addCoins(coins, "", 1)
        } else {
            userViewModel.claimReward(coins, 2)
        }
        // 展示签到弹窗或提现弹窗
        if (type == 0) {
            showSignInDialog()
        } else if (type == 1) {
            WithdrawDialog(activity, tag, "4").show()
        }
        // Goes through the override below, so the pending timeout runnable is removed.
        dismiss()
    }

    private fun showSignInDialog() {
        // Nothing is shown if sign-in info has no value yet or hadSigned is not 0. If that sign-in
        // dialog closes without success, WithdrawDialog opens instead.
        globalPropertyViewModel.signInInfo.value?.let {
            if (it.hadSigned == 0) {
                NewSignInDialog(activity, tag, it, true) {
                    //ignore 不处理
                }.setDismissCallback { _, signInSuccess ->
                    if (!signInSuccess) {
                        WithdrawDialog(activity, tag, "4").show()
                    }
                }.show()
            }
        }
    }

    /**
     * Counts linearly from 0 to coin over 5000 ms with the bar's max set to coin. For example,
     * with coin = 100 the text reads about 50 at 2.5 s. At the end the progress layout gives way
     * to cl_received, which enables the claim button and back.
     */
    private fun animateCoinProgress(coin: Int) {
        findViewById<ProgressBar>(R.id.progress_cash).max = coin
        val animator = ValueAnimator.ofInt(0, coin).setDuration(5000)
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            findViewById<TextView>(R.id.tv_coin_progress).text =
                animation.animatedValue.toString()
            findViewById<ProgressBar>(R.id.progress_cash).progress =
                animation.animatedValue as Int
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Hiding the firework Lottie view here ends it together with the progress phase.
            override fun onAnimationEnd(animation: Animator) {
                Logger.debug(TAG, "动画播放结束")
                findViewById<ConstraintLayout>(R.id.cl_receive_progress).apply {
                    visibility = View.GONE
                }
                findViewById<ConstraintLayout>(R.id.cl_received).apply {
                    visibility = View.VISIBLE
                }
                findViewById<LottieAnimationView>(R.id.lottie_firework).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }

    /**
     * Flies coins from the envelope amount to the centre of iv_coin, feeds layoutTopCoin's
     * observer and claims when the animation ends.
     */
    private fun startFlyCoins() {
        val layoutTopCoin = findViewById<CoinPolymericView>(R.id.layout_top_coin)
        // 终点坐标
        val coinIcon = findViewById<ImageView>(R.id.iv_coin)
        val targetLocation = coinIcon.locateCenterInWindow()

        val coinFlyAnimator =
            CoinFlyAnimator(this, targetLocation, layoutTopCoin.coinAnimObserver) {
                // end
                claimRewardAndDismiss()
            }
        coinFlyAnimator.start(coins, 20, findViewById(R.id.tv_envelope_coin))
    }

    /**
     * Gives CoinFlyAnimator the overlay it draws the flying coins on.
     */
    override fun getCoinAnimLayer(): CoinAnimationLayer {
        return findViewById(R.id.coin_anim_layer)
    }

    override fun onShow() {
        super.onShow()
    }

    /**
     * Shared by the interstitial and container loads, so it filters by position. When the
     * container and interstitial positions do not match, it ignores the event.
     */
    private val adObserver: Observer<Resource<AdLoadState>> by lazy {
        Observer {
            val data = it.data
            val containerAdPosition = resolveAdPosition()
            val popupAdPosition = resolvePopupId()
            if (data.position == containerAdPosition || data.position == popupAdPosition) {
                if (data is AdLoadState.Success) {
                    when (data.position) {
                        containerAdPosition -> {
                            Logger.info(TAG, "")
                            showContainerAd()
                        }
                        popupAdPosition -> {
                            Logger.info(TAG, "[广告(插屏)] 加载成功")
                            // Before the timeout the load is only recorded, and timeoutRunnable
                            // shows the ad when it fires.
                            if (timedOut) {
                                showPopupAd()
                            }
                        }
                    }
                } else if (data is AdLoadState.Failure) { // 加载失败
                    when (data.position) {
                        containerAdPosition -> {
                            Logger.error(TAG, "")
                        }
                        popupAdPosition -> {
                            Logger.info(TAG, "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Types 1 and 2 get the sign-in subtitle; every other type gets the new-user one.
     */
    private fun getSubtitle(type: Int): String {
        return when (type) {
            1, 2 -> {
                activity.getString(R.string.sign_in_received_subtitle_desc)
            }
            else -> {
                activity.getString(R.string.new_user_received_subtitle_desc)
            }
        }
    }

    private fun shouldShowNewUserAd(): Boolean {
        // Reads config bean 1175 as FatTigerConfig. The interstitial is allowed only when
        // interstitialAfterVideo is on and type is 0.
        val fatTigerConfig = ConfigManager.getInstance().getConfigBean(1175) as FatTigerConfig
        val showInterstitialAfterVideoSwitch = fatTigerConfig.interstitialAfterVideo
        val showAd = showInterstitialAfterVideoSwitch && type == 0
        Logger.info(
            TAG,
            "该弹窗是否展示新人插屏：$showAd, 新人插屏开关：$showInterstitialAfterVideoSwitch"
        )
        return showAd
    }

    private fun shouldShowSignInAd(): Boolean {
        val fatTigerConfig = ConfigManager.getInstance().getConfigBean(1175) as FatTigerConfig
        val showInterstitialSignInSwitch = fatTigerConfig.interstitialSignIn
        // Allowed only for types 1 and 2, so at most one of the two checks is true for any type.
        val showAd = showInterstitialSignInSwitch && (type == 1 || type == 2)
        Logger.info(TAG, "该弹窗是否展示签到插屏：$showAd, 签到插屏开关：$showInterstitialSignInSwitch")
        return showAd
    }

    override fun onFocusChanged(hasFocus: Boolean) {

    }

    /**
     * Removing the runnable first keeps the interstitial from being attempted after the dialog is
     * gone.
     */
    override fun dismiss() {
        removeFromMain(timeoutRunnable)
        super.dismiss()
    }

}
