/*
 * Shows a reward popup whose animation plays either one second after the view is built or at once
 * when tapped. Each play tries to show a rewarded ad at once; if none is ready it starts a load
 * and watches the loader's LiveData until a result for this dialog's ad position arrives. When the
 * animation ends, a click-blocking loading overlay with a timed progress bar appears, and
 * showIdleState hides it again. A verified reward marks the dialog's result, passes the ad's
 * reward amount to the caller's callback, and dismisses the dialog.
 */
package com.alnoren.quizgame.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.livedata.cancelProgressAnimation
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.livedata.startProgressAnimation
import quizgame.app.R

/**
 * RP雨: 奖励弹窗
 */
class RpRainBonusDialog(activity: Activity, tag: String)
    : BaseDialog<RpRainBonusDialog>(activity, tag) {

    /**
     * Delays are in milliseconds: the automatic play waits 1000 ms and the progress animation runs
     * for 5000 ms; frame 1 is the frame the animation is held at when idle.
     */
    companion object {
        private const val TAG = "RpRainBonusDialog"
        private const val AUTO_PLAY_ANIMATION_DELAY = 1 * 1000L
        private const val LOADING_TIME_TIMEOUT = 5 * 1000L
        private const val ANIMATION_FRAME_OPEN = 1
    }

    /**
     * Set through setRewardCallback; if it stays null, a verified reward still sets the result and
     * dismisses.
     */
    private var rewardCallback: ((Float) -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_rp_rain_bonus)
    }

    /**
     * 广告位
     */
    private val adPosition: Int get() = 34

    /**
     * Cancels a pending automatic play, so a dismissed dialog never starts its animation or an ad
     * request.
     */
    override fun dismiss() {
        removeFromMain(playAnimationRunnable)
        super.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onShow() {
        super.onShow()
        AnalyticsEvents.trackRainPopupShow(1)
    }

    /**
     * View呈现 + 交互处理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Views are wired first, which also schedules the automatic play, and then the preload
        // starts, so an ad may be ready by the time the play runs.
        super.onCreate(savedInstanceState)
        setupViews()
        preloadAd()
    }

    private fun setupViews() {
        // A tap cancels the pending automatic play so the animation and ad request run only once
        // for this trigger.
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus).setOnClickListener {
            // 立刻播放动画
            removeFromMain(playAnimationRunnable)
            playRewardAnimation()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // 加载中拦截点击
        findViewById<View>(R.id.layout_rp_reward_loading)
                .setOnClickListener { }
        // Posts the same runnable that the tap and dismiss remove, so either of them stops the
        // automatic play.
        postRunnableDelayed(AUTO_PLAY_ANIMATION_DELAY, playAnimationRunnable)
    }

    private val playAnimationRunnable = Runnable {
        playRewardAnimation()
    }

    private fun playRewardAnimation() {
        // 播放动画
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus).playAnimation()
        // 播放进度条动画: one end listener, whatever the number of plays
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus).removeAllAnimatorListeners()
        // The removal above leaves exactly one end listener, so repeated plays do not stack
        // overlay and progress starts.
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus).addAnimatorListener(
                object: AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<View>(R.id.layout_rp_reward_loading)
                                .visibility = View.VISIBLE
                        startProgressAnimation(findViewById(R.id.loading_view), LOADING_TIME_TIMEOUT)
                    }
                }
        )
        // 展示广告
        if (tryShowRewardAd()) {
            // An ad that is already loaded is shown and the dialog goes back to idle; otherwise
            // loading starts and the observer decides later.
            showIdleState()
        } else {
            loadAndShowAd()
        }
        AnalyticsEvents.trackRainPopupClick(1)
    }

    private fun showIdleState() {
        // Resets the dialog to its resting state: progress stopped, overlay hidden, animation held
        // at frame 1, and the animation's end no longer brings the overlay back.
        findViewById<ProgressBar>(R.id.loading_view).cancelProgressAnimation()
        findViewById<View>(R.id.layout_rp_reward_loading).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus)
                .setFrame(ANIMATION_FRAME_OPEN)
        findViewById<LottieAnimationView>(R.id.lottie_rp_bonus).removeAllAnimatorListeners()
    }

    /**
     * 广告: 预加载 + 加载 + 展示
     */
    private fun preloadAd() {
        val position = adPosition
        // Loads only when the loader has no ad for this position, so opening the dialog does not
        // request a second one.
        if (!AdLoader.hasAd(position)) {
            Logger.info(TAG, "[广告(激励视频)] 预加载")
            AdLoader.loadAd(activity, position)
        }
    }

    private fun loadAndShowAd() {
        Logger.info(TAG, "[广告(激励视频)] 开始加载")
        val position = adPosition
        AdLoader.loadAd(activity, position)
        // The dialog is the lifecycle owner, so the loader stops delivering to this observer when
        // the dialog's lifecycle is destroyed.
        AdLoader.getAdLiveData(position).observe(this, rewardObserver)
    }

    /**
     * Created lazily and kept as one instance, so each loadAndShowAd call registers the same
     * observer object.
     */
    private val rewardObserver by lazy {
        object : Observer<Resource<AdLoadState>> {
            override fun onChanged(adState: Resource<AdLoadState>) {
                adState.data.let { loadState ->
                    val position = adPosition
                    // The loader's LiveData may carry results for other positions; only results
                    // for this dialog's position are acted on.
                    if (loadState.position == position) {
                        when (loadState) {
                            is AdLoadState.Success -> {
                                if (position == adPosition) {
                                    Logger.info(TAG, "[广告(激励视频)] 广告加载成功")
                                    tryShowRewardAd()
                                    showIdleState()
                                }
                            }
                            is AdLoadState.Failure -> {
                                if (position == adPosition) {
                                    Logger.error(TAG, "[广告(激励视频)] 加载失败")
                                    // The reset and toast happen only while the dialog is visible,
                                    // so a failure after dismissal stays silent.
                                    if (isShowing) {
                                        showIdleState()
                                        showToastResource(R.string.reward_ad_load_fail)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the loader holds an ad with non-null data; the listener is attached
     * before showing so the reward event reaches this dialog.
     */
    private fun tryShowRewardAd(): Boolean {
        Logger.info(TAG, "[广告(激励视频)] 展示广告")
        val rewardAd = AdLoader.getAd(adPosition)
        if (rewardAd != null) {
            val adData = rewardAd.data
            if (adData != null) {
                rewardAd.adListener = RewardAdCallback(rewardAd, this)
                Logger.info(TAG, "[(激励视频)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, adData))
                return true
            } else {
                Logger.error(TAG, "[广告(激励视频)] 展示失败, 数据异常")
            }
        } else {
            Logger.error(TAG, "[(激励视频)] 展示失败, 没有广告数据")
        }
        return false
    }

    /**
     * Holds the ad and the dialog so the ad's reward amount can be passed on when the reward is
     * verified.
     */
    private class RewardAdCallback(
        private val ad: AdBean,
        private val dialog: RpRainBonusDialog
    ) : AdBean.AdListenerAdapter() {
        override fun onRewardVerified() {
            super.onRewardVerified()
            dialog.notifyRewardAndDismiss(ad.rewardAmount)
        }
    }

    /**
     * The result and callback run before dismiss, so the caller gets the reward before the dialog
     * closes.
     */
    private fun notifyRewardAndDismiss(rewardRatio: Float) {
        setResult(true)
        rewardCallback?.invoke(rewardRatio)
        dismiss()
    }

    /**
     * Returns this so the call can be chained when the dialog is built.
     */
    fun setRewardCallback(callback: (Float) -> Unit): RpRainBonusDialog {
        this.rewardCallback = callback
        return this
    }

    override fun canDismissOnBack(): Boolean {
        return true
    }
}
