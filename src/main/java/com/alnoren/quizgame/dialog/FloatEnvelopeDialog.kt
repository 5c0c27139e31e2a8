/*
 * Shows a full-screen envelope dialog that offers a reward behind a rewarded video and may show a
 * full-screen video or interstitial when it is closed. onCreate wires the open and close buttons,
 * preloads ads through AdLoader according to the AdSwitch flags, and hides the close button for
 * three seconds. Loads of the info-flow, reward and interstitial slots report back through one
 * shared observer, which shows each ad as it arrives. Every exit goes through finish, which passes
 * the gold amount and task flag to onConsumeResult at most once and then dismisses.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.livedata.postOnMainDelayed
import com.alnoren.quizgame.livedata.showToastResource
import quizgame.app.R

/**
 * 悬浮红包弹窗
 */
class FloatEnvelopeDialog(
    activity: Activity,
    tag: String,
    private val altSlot: Boolean,
    private val listener: EnvelopeListener?,
    private val onConsumeResult: (acquiredGold: Float, shouldFetchNewTask: Boolean) -> Unit
) : BaseDialog<FloatEnvelopeDialog>(activity, tag) {

    /**
     * Read once at construction; the full-screen preload and onCloseClicked use this snapshot,
     * while the first check in loadAds and onOpenClicked query the facade again at call time.
     */
    private val adEnabled = isAdEnabled()

    private fun isAdEnabled() = QuizAppState.getFacade().isAdEnabled()

    /**
     * altSlot picks one of two codes for the info-flow, reward and full-screen slots, while the
     * interstitial code is the same either way.
     */
    private val infoSlot: Int get() = if (altSlot) 14 else 6
    private val rewardSlot: Int get() = if (altSlot) 15 else 7
    private val fullScreenSlot: Int get() = if (altSlot) 16 else 8
    private val insertSlot: Int get() = 40

    /**
     * Reset by show and set by the observer after it shows an interstitial, so at most one
     * interstitial is shown from load results per show call.
     */
    private var interstitialShown = false

    /**
     * The content view is set here, before onCreate runs, so the findViewById calls in onCreate's
     * helpers find the layout's views.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_float_envelope)
    }

    /**
     * Buttons are bound before ads load, and onShown is reported only after loading and the close
     * delay have started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        loadAds()
        startCloseButtonDelay()
        listener?.onShown()
    }

    /**
     * The back key takes the same path as the close button, so it may also show a closing ad and
     * reports zero gold.
     */
    override fun onBackPressed() = onCloseClicked()

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_btn_open).setOnClickListener { onOpenClicked() }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClicked() }
    }

    private fun loadAds() {
        // 当前禁用广告, 不加载广告
        if (!isAdEnabled()) {
            Logger.warn(TAG, "[广告] 当前禁用广告")
            return
        }

        // 信息流广告
        findViewById<NativeAdContainer>(R.id.ad_container).post {
            if (!showInfoFlowAd() && AdSwitch.isNativeAdEnabled()) {
                loadInfoFlowAd()
            }
        }

        // 全屏视频广告
        if (adEnabled) {
            val code = fullScreenSlot
            // Preloaded only when no ad is cached and closing ads are set to full-screen video.
            if (!AdLoader.hasAd(code) && AdSwitch.isCloseAdEnabled() && AdSwitch.isCloseFullScreenVideo()) {
                Logger.info(TAG, "[广告(全屏视频)] 预加载")
                AdLoader.loadAd(activity, code)
            }
        }

        // 激励视频广告
        if (!AdLoader.hasAd(rewardSlot)) {
            Logger.info(TAG, "[广告(激励视频)] 预加载")
            AdLoader.loadAd(activity, rewardSlot)
        }

        // 插屏广告
        if (AdSwitch.isInterstitialEnabled()) {
            loadInsertAd()
        } else if (AdSwitch.isCloseAdEnabled() && !AdSwitch.isCloseFullScreenVideo()) {
            loadInsertAd()
        }
    }

    private fun loadInfoFlowAd() {
        Logger.info(TAG, "[广告(信息流)] 开始加载")
        val code = infoSlot
        findViewById<NativeAdContainer>(R.id.ad_container).post {
            // The callback copies the container's measured width onto the value it receives, which
            // is the width showInfoFlowAd later compares against the container.
            AdLoader.loadAd(activity, code) {
                findViewById<NativeAdContainer>(R.id.ad_container)
                    .apply { it.setWidth(this.width) }
            }
        }
        // On success the shared observer calls showInfoFlowAd for this slot.
        AdLoader.getAdLiveData(code)
            .observe(this, resultObserver)
    }

    private fun loadRewardAd() {
        Logger.info(TAG, "[广告(激励视频)] 开始加载")
        val code = rewardSlot
        // The observer hides this loading view again on both success and failure.
        findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
        AdLoader.loadAd(activity, code)
        AdLoader.getAdLiveData(code)
            .observe(this, resultObserver)
    }

    /**
     * Returns true only when native ads are on, a cached ad exists, its width equals the
     * container's and it has data; a cached width of 300 against a container of 320 returns false,
     * so loadAds starts a fresh load.
     */
    private fun showInfoFlowAd(): Boolean {
        if (!AdSwitch.isNativeAdEnabled()) {
            return false
        }
        Logger.info(TAG, "[广告(信息流)] 展示广告")
        val adBean = AdLoader.getAd(infoSlot)
        adBean?.let {
            if (it.width != findViewById<NativeAdContainer>(R.id.ad_container).width) {
                Logger.warn(TAG, "[广告(信息流)] 展示失败, 广告尺寸不匹配, 需要重新加载")
                return false
            }
            val adData = it.data
            if (adData != null) {
                Logger.info(TAG, "[广告(信息流)] 展示成功")
                findViewById<FrameLayout>(R.id.ad_container_wrapper).visibility = View.VISIBLE
                AdShowUtil.showAd(AdShowRequest(activity, adData,
                    findViewById(R.id.ad_container),
                    {
                        findViewById<NativeAdContainer>(R.id.ad_container).removeAllViews()
                        findViewById<NativeAdContainer>(R.id.ad_container).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.ad_container_wrapper).visibility = View.INVISIBLE
                    }
                ))
                return true
            }
            Logger.warn(TAG, "[广告(信息流)] 展示失败, 数据异常")
        } ?: Logger.warn(TAG, "[广告(信息流)] 展示失败, 没有广告数据")
        return false
    }

    /**
     * Returns false when nothing is cached or the data is null; onOpenClicked then starts a load,
     * and the observer shows the video once it arrives.
     */
    private fun showRewardAd(): Boolean {
        Logger.info(TAG, "[广告(激励视频)] 展示广告")
        AdLoader.getAd(rewardSlot)?.let {
            val data = it.data
            if (data != null) {
                // The listener is attached before showing, so onRewardVerified can finish the dialog
                // with the bean's reward amount.
                it.setAdListener(RewardCallback(it, this))
                Logger.info(TAG, "[广告(激励视频)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, data))
                return true
            }
            Logger.warn(TAG, "[广告(激励视频)] 展示失败, 数据异常")
        } ?: Logger.warn(TAG, "[广告(激励视频)] 展示失败, 没有广告数据")
        return false
    }

    /**
     * onCloseClicked ignores the result, because the dialog is dismissed either way.
     */
    private fun showFullScreenAd(): Boolean {
        Logger.info(TAG, "[广告(全屏视频)] 展示广告")
        AdLoader.getAd(fullScreenSlot)?.let {
            val data = it.data
            if (data != null) {
                Logger.info(TAG, "[广告(全屏视频)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, data))
                return true
            }
            Logger.warn(TAG, "[广告(全屏视频)] 展示失败, 数据异常")
        } ?: Logger.warn(TAG, "[广告(全屏视频)] 展示失败, 没有广告数据")
        return false
    }

    /**
     * Makes finish deliver its result once, even when both the reward callback and a close path
     * call it.
     */
    private var resultDelivered = false

    private fun loadInsertAd() {
        val code = insertSlot
        // Skips both the load and the observer registration when an ad is already cached, so the
        // observer only hears about loads started here.
        if (!AdLoader.hasAd(code)) {
            Logger.info(TAG, "[广告(插屏广告)] 加载")
            AdLoader.loadAd(activity, code)
            AdLoader.getAdLiveData(code)
                .observe(this, resultObserver)
        }
    }

    private fun showInsertAd(): Boolean {
        Logger.info("Step_Fragment", "[广告(插屏)] 展示广告")
        AdLoader.getAd(insertSlot)?.let {
            val data = it.data
            if (data != null) {
                Logger.info("Step_Fragment", "[广告(插屏)] 展示成功")
                AdShowUtil.showAd(AdShowRequest(activity, data))
                return true
            }
            Logger.warn("Step_Fragment", "[广告(插屏)] 展示失败, 数据异常")
        } ?: Logger.warn("Step_Fragment", "[广告(插屏)] 展示失败, 没有广告数据")
        return false
    }

    private fun startCloseButtonDelay() {
        findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        // The close button stays hidden for 3000 ms, but the back key still reaches onCloseClicked
        // during that time.
        postOnMainDelayed(3000) {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
    }

    private fun onOpenClicked() {
        // onReward fires before the ad check; with ads disabled the dialog finishes at once with 0
        // gold and clearCurrentTask true, and otherwise RewardCallback grants the reward after the
        // video.
        listener?.onReward()
        if (!isAdEnabled()) {
            Logger.warn(TAG, "[广告] 当前禁用广告, 直接领取奖励")
            finish(0f, true)
            return
        }
        // 展示激励视频广告
        if (!showRewardAd()) {
            loadRewardAd()
        }
    }

    /**
     * isCloseFullScreenVideo decides which closing ad is shown; the dialog then finishes straight
     * away with 0 gold and false, whether or not an ad was shown.
     */
    private fun onCloseClicked() {
        listener?.onClose()
        // 展示插屏或全屏视频广告
        if (!adEnabled) {
            Logger.warn(TAG, "[广告(全屏视频)] 当前禁用广告, 直接关闭对话框")
        } else if (AdSwitch.isCloseAdEnabled()) {
            if (AdSwitch.isCloseFullScreenVideo()) {
                showFullScreenAd()
            } else {
                showInsertAd()
            }
        }
        // 关闭对话框
        finish(0f, false)
    }

    /**
     * A verified reward of 50 calls onConsumeResult(50, true) and dismisses; a later close only
     * dismisses, because resultDelivered is already true.
     */
    internal fun finish(acquiredGold: Float, clearCurrentTask: Boolean) {
        if (!resultDelivered) {
            resultDelivered = true
            onConsumeResult.invoke(acquiredGold, clearCurrentTask)
        }
        dismiss()
    }

    interface EnvelopeListener {
        fun onShown()
        fun onReward()
        fun onClose()
    }

    override fun isFullScreen() = true

    override fun show() {
        // The flag is reset after super.show, so each new showing may display one interstitial
        // again.
        super.show()
        interstitialShown = false
    }

    /**
     * One lazily created observer is shared by the info-flow, reward and interstitial LiveData. It
     * is told apart by data.position, and codes from any other slot return early.
     */
    private val resultObserver by lazy {
        object : Observer<Resource<AdLoadState>> {
            override fun onChanged(resource: Resource<AdLoadState>) {
                val data = resource.data
                // Full-screen video load results never reach a branch here.
                val slot = when (data.position) {
                    infoSlot -> infoSlot
                    rewardSlot -> rewardSlot
                    insertSlot -> insertSlot
                    else -> return
                }
                if (data is AdLoadState.Success) {
                    // 广告加载成功
                    when (slot) {
                        infoSlot -> {
                            Logger.info(TAG, "[广告(信息流)] 加载成功")
                            // 展示信息流广告
                            showInfoFlowAd()
                        }
                        rewardSlot -> {
                            Logger.info(TAG, "[广告(激励视频)] 广告加载成功")
                            findViewById<View>(R.id.loading_view).visibility = View.GONE
                            // 展示激励视频广告
                            showRewardAd()
                        }
                        insertSlot -> {
                            // 展示插屏广告
                            if (AdSwitch.isInterstitialEnabled() && !interstitialShown) {
                                showInsertAd()
                                // After showing, a fresh interstitial is loaded for the close path
                                // when closing ads use interstitials, and the flag then blocks
                                // further shows from later results.
                                if (AdSwitch.isCloseAdEnabled() && !AdSwitch.isCloseFullScreenVideo()) {
                                    loadInsertAd()
                                }
                                interstitialShown = true
                            }
                        }
                    }
                } else if (data is AdLoadState.Failure) {
                    // 广告加载失败
                    when (slot) {
                        infoSlot -> {
                            Logger.warn(TAG, "[广告(信息流)] 加载失败")
                        }
                        rewardSlot -> {
                            Logger.warn(TAG, "[广告(激励视频)] 加载失败")
                            findViewById<View>(R.id.loading_view).visibility = View.GONE
                            // The toast appears only while the dialog is still showing, since the
                            // load can fail after it has been dismissed.
                            if (isShowing) {
                                showToastResource(R.string.reward_ad_load_fail)
                            }
                        }
                        insertSlot -> {
                            Logger.warn(TAG, "[广告(插屏)] 广告加载失败")
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "Step_FloatEnvelope_Dialog"
    }
}
