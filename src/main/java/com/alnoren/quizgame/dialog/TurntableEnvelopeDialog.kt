/*
 * Shows a full-screen envelope dialog that settles one reward result through onConsumeResult,
 * using ads when they are enabled. Opening the envelope shows a cached reward video at position
 * 51, or loads one and lets the shared observer show it once it arrives; closing that video
 * reports the ad's reward amount. Closing the dialog or pressing back reports 0 with false. Every
 * exit runs through finishWithResult, which reports at most once, tries an interstitial at
 * position 40, and dismisses. The info-flow ad uses position 14 in bonus mode and 6 otherwise.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.livedata.showToastResource
import kotlinx.android.synthetic.main.dialog_turntable_envelope.*
import quizgame.app.R

class TurntableEnvelopeDialog(
        activity: Activity,
        tag: String,
        private val isBonusMode: Boolean,
        private val listener: TurntableEnvelopeDialog.Listener?,
        private val onConsumeResult: (Float, Boolean) -> Unit
) : BaseDialog<TurntableEnvelopeDialog>(activity, tag) {

    // Hands the reward of the closed reward video back to the dialog.
    private class RewardAdCloseCallback(
        private val ad: AdBean,
        private val dialog: TurntableEnvelopeDialog
    ) : AdBean.AdListenerAdapter() {
        /**
         * Reports ad.rewardAmount with adReward true; if a result was already sent,
         * finishWithResult skips the callback but still dismisses.
         */
        override fun onAdClosed() {
            super.onAdClosed()
            dialog.finishWithResult(ad.rewardAmount, true)
        }
    }

    /**
     * Ensures onConsumeResult runs at most once per dialog, even when both the close path and the
     * reward path reach finishWithResult.
     */
    private var resultSent = false

    /**
     * onPrepare runs in onCreate after ad loading starts; onConfirm and onCancel run before the
     * open and close handling.
     */
    interface Listener {
        fun onPrepare()
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Reward video position; the observer handles only this position past its info-flow check.
     */
    private val adPosition = 51
    // Shared by every ad position; reacts to the reward video and info-flow positions.
    private val resultObserver by lazy {
        // Info-flow and interstitial loads are observed through this same observer: a loaded
        // info-flow ad is shown, and other positions never show the reward video or hide the
        // loading view.
        Observer<Resource<AdLoadState>> {
            val state = it.data
            // This check runs before the position filter, because the info-flow position never
            // equals adPosition and would otherwise be dropped.
            if (state.position == modeAdPosition && state is AdLoadState.Success) showInfoFlowAd()
            if (state.position != adPosition) {
                return@Observer
            }
            if (state is AdLoadState.Success) {
                Logger.info(TAG, "[广告(激励视频)] 广告加载成功")
                loading_view.visibility = View.GONE
                showRewardAdIfReady()
            } else if (state is AdLoadState.Failure) {
                Logger.warn(TAG, "[广告(激励视频)] 加载失败")
                loading_view.visibility = View.GONE
                // The toast appears only while the dialog is still on screen.
                if (isShowing) {
                    showToastResource(R.string.reward_ad_load_fail)
                }
            }
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back is still routed through onBackPressed, so it reports a 0 result rather than
        // dismissing silently.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_turntable_envelope)
    }

    private val isAdEnabled get() = QuizAppState.getFacade().isAdEnabled()

    /**
     * Used by the info-flow load, the info-flow show and the observer's match, so all three always
     * agree.
     */
    private val modeAdPosition get() = if (isBonusMode) {
        14
    } else {
        6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        loadAds()
        listener?.onPrepare()
        // Succeeds only if an info-flow ad is already cached at the container's current width;
        // otherwise the observer shows the one loadAds loads.
        showInfoFlowAd()
    }

    override fun onBackPressed() {
        onCloseRequested()
    }

    override fun isFullScreen(): Boolean = true

    private fun bindClickListeners() {
        iv_btn_open.setOnClickListener {
            onOpenRequested()
        }
        iv_close.setOnClickListener {
            onCloseRequested()
        }
    }

    /**
     * Preloads the reward video only when none is cached and registers no observer for it. A
     * preload that finishes is therefore not shown automatically; it waits for the open button.
     */
    private fun loadAds() {
        if (!isAdEnabled) {
            Logger.warn(TAG, "[广告] 当前禁用广告")
            return
        }
        val position = adPosition
        if (!AdLoader.hasAd(position)) {
            Logger.info(TAG, "[广告(激励视频)] 预加载")
            AdLoader.loadAd(activity, position)
        }
        if (AdSwitch.isNativeAdEnabled()) {
            loadInfoFlowAd()
        }
        if (AdSwitch.isInterstitialEnabled()) {
            loadInterstitialAd()
        }
    }

    private fun loadRewardAd() {
        Logger.info(TAG, "[广告(激励视频)] 开始加载")
        val position = adPosition
        loading_view.visibility = View.VISIBLE
        AdLoader.loadAd(activity, position)
        // Once this load finishes, the observer hides loading_view and shows the reward video.
        AdLoader.getAdLiveData(position).observe(this, resultObserver)
    }

    private fun showRewardAdIfReady(): Boolean {
        Logger.info(TAG, "[广告(激励视频)] 展示广告")
        val position = adPosition
        // Returns true only when a cached ad with data exists. The close callback is attached
        // before showing, so closing the video delivers the reward.
        val ad = AdLoader.getAd(position)
        if (ad == null) {
            Logger.warn(TAG, "[广告(激励视频)] 展示失败, 没有广告数据")
            return false
        }
        val data = ad.data
        if (data == null) {
            Logger.warn(TAG, "[广告(激励视频)] 展示失败, 数据异常")
            return false
        }
        ad.setAdListener(RewardAdCloseCallback(ad, this))
        Logger.info(TAG, "[广告(激励视频)] 展示成功")
        AdShowUtil.showAd(AdShowRequest(activity, data))
        return true
    }

    private fun onOpenRequested() {
        listener?.onConfirm()
        if (!isAdEnabled) {
            Logger.warn(TAG, "[广告] 当前禁用广告, 直接领取奖励")
            // With ads disabled, the reward is claimed at once: multiple 0, adReward true.
            finishWithResult(0F, true)
            return
        }
        // When no ad is ready, the dialog shows the loading view and starts a load; a failure
        // hides the view and shows a toast.
        if (!showRewardAdIfReady()) {
            loadRewardAd()
        }
    }

    private fun onCloseRequested() {
        listener?.onCancel()
        finishWithResult(0F, false)
    }

    /**
     * Example: the user taps open with ads disabled, so (0, true) is sent. A later call skips the
     * callback but still tries the interstitial and dismisses.
     */
    private fun finishWithResult(multiple: Float, adReward: Boolean) {
        if (!resultSent) {
            resultSent = true
            onConsumeResult(multiple, adReward)
        }
        showInterstitialAd()
        dismiss()
    }

    private fun loadInfoFlowAd() {
        Logger.info(TAG, "[广告(信息流)] 开始加载")
        val position = modeAdPosition
        // post defers the load until after layout, so ad_container.width is measured. That width
        // is stored on the ad, which lets showInfoFlowAd's width check pass.
        ad_container.post {
            AdLoader.loadAd(activity, position) { it.setWidth(ad_container.width) }
        }
        AdLoader.getAdLiveData(position).observe(this, resultObserver)
    }

    private fun loadInterstitialAd() {
        val position = interstitialPosition
        // A cached interstitial is reused. The observer ignores this position; showInterstitialAd
        // reads the cache directly when the dialog finishes.
        if (!AdLoader.hasAd(position)) {
            Logger.info(TAG, "[广告(插屏广告)] 加载")
            AdLoader.loadAd(activity, position)
            AdLoader.getAdLiveData(position).observe(this, resultObserver)
        }
    }

    private fun showInfoFlowAd(): Boolean {
        if (!AdSwitch.isNativeAdEnabled()) {
            return false
        }
        Logger.info(TAG, "[广告(信息流)] 展示广告")
        val position = modeAdPosition
        val ad = AdLoader.getAd(position)
        if (ad == null) {
            Logger.warn(TAG, "[广告(信息流)] 展示失败, 没有广告数据")
            return false
        }
        // An ad cached at another width is rejected rather than shown at the wrong size.
        if (ad.width != ad_container.width) {
            Logger.warn(TAG, "[广告(信息流)] 展示失败, 广告尺寸不匹配, 需要重新加载")
            return false
        }
        val data = ad.data
        if (data == null) {
            Logger.warn(TAG, "[广告(信息流)] 展示失败, 数据异常")
            return false
        }
        Logger.info(TAG, "[广告(信息流)] 展示成功")
        ad_container_wrapper.visibility = View.VISIBLE
        // The callback given with the request empties and hides the container and makes the
        // wrapper invisible.
        AdShowUtil.showAd(AdShowRequest(activity, data, ad_container) {
            ad_container.removeAllViews()
            ad_container.visibility = View.GONE
            ad_container_wrapper.visibility = View.INVISIBLE
        })
        return true
    }

    private fun showInterstitialAd(): Boolean {
        Logger.info("Step_Fragment", "[广告(插屏)] 展示广告")
        val ad = AdLoader.getAd(interstitialPosition)
        if (ad == null) {
            Logger.warn("Step_Fragment", "[广告(插屏)] 展示失败, 没有广告数据")
            return false
        }
        val data = ad.data
        if (data == null) {
            Logger.warn("Step_Fragment", "[广告(插屏)] 展示失败, 数据异常")
            return false
        }
        Logger.info("Step_Fragment", "[广告(插屏)] 展示成功")
        AdShowUtil.showAd(AdShowRequest(activity, data))
        return true
    }

    /**
     * Fixed position shared by the interstitial load and show.
     */
    private val interstitialPosition get() = 40

    companion object {

        /**
         * Log tag for the reward video, info-flow and ad-switch messages.
         */
        const val TAG = "Step_FloatEnvelope_Dialog"

    }

}
