/*
 * Shows the user's progress toward a video target and lets them watch reward ads to move it
 * forward. A tap on the reward button goes through DialogRefClickHandler to showRewardAd. That
 * call either shows a cached ad or starts a load and watches the slot's LiveData until it reports
 * Success or Failure. When a reward ad closes, the dialog redraws the count and bar, preloads a
 * full-screen ad and opens an AddCoinDialog. Cancelling that dialog plays the full-screen ad, and
 * the dialog then dismisses itself once WithdrawHelper's count has reached rewardTarget.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.withdraw.WithdrawHelper
import com.alnoren.quizgame.livedata.showToastResource
import java.lang.ref.WeakReference
import quizgame.app.R
import quizgame.app.databinding.DialogVideoTaskBinding

/**
 * entrance is passed to the analytics calls made from the coin dialog, and rewardTarget is the
 * count that progress is measured against and compared with before dismissing.
 */
class VideoTaskDialog(
    activity: Activity,
    tag: String,
    val entrance: String,
    val rewardTarget: Int
) : BaseDialog<VideoTaskDialog>(activity, tag) {
    private val binding: DialogVideoTaskBinding
    /**
     * Slot id for the reward ad; the observer drops any LiveData state whose position is a
     * different id.
     */
    private val adSlotId = 56
    /**
     * Second slot, used only for the full-screen ad that is preloaded after each reward ad closes.
     */
    private val fullScreenAdSlotId = 57
    /**
     * Built once in init so every showRewardAd call registers the same instance; LiveData does not
     * add the same observer twice for the same owner.
     */
    private val adLoadObserver: Observer<Resource<AdLoadState>>
    private var adLoading = false

    init {
        // Must run before setContentView or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_video_task, null, false)
        binding.setVideoTaskListener(DialogRefClickHandler(this))

        // The dialog is the lifecycle owner both for the binding and for the ad LiveData observed
        // in showRewardAd.
        binding.lifecycleOwner = this
        setContentView(binding.root)
        // Runs on every dismissal, whether from back, the close button or reaching the target.
        setOnDismissListener {
            Seq103OperationStatistic.uploadData(
                operationCode = "reward_not_enough_click",
                entrance = "2"
            )
        }

        // Shows the reward ad once its slot finishes loading, or hides the loading view if loading failed
        adLoadObserver = Observer { r ->
            val state = r.data
            val adId = state?.position
            // A null state or a state for another slot leaves the loading view as it is.
            if (adId == null || adId != adSlotId) {
                return@Observer
            }

            when (state) {
                is AdLoadState.Success -> {
                    // A shown ad is no longer returned by getAd, so a late Success does not
                    // open it a second time.
                    if (isShowing) {
                        val adBean = AdLoader.getAd(adId)
                        if (adBean != null && adId == adSlotId) {
                            showAd(adBean)
                        }
                    }
                }
                is AdLoadState.Failure -> {
                    if (adId == adSlotId) {
                        // INVISIBLE rather than GONE, so the view keeps its layout space after a
                        // failed load.
                        findViewById<View>(R.id.loading_view).visibility = View.INVISIBLE
                        adLoading = false
                        showToastResource(R.string.reward_ad_load_fail)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a count of 3 and a target of 5, this reads "3/5".
        binding.tvVideoCount.text = "${WithdrawHelper.currentCount()}/${rewardTarget}"
        binding.progressBar.run {
            // At least 1, so a target of 0 still gives a valid bar; a target of 5 gives max 5.
            max = 1.coerceAtLeast(rewardTarget)
            // ProgressBar clamps progress to max, so a count of 6 against a target of 5 shows a
            // full bar.
            progress = WithdrawHelper.currentCount()
        }

    }

    /**
     * Lets the back key close the dialog, which fires the dismiss statistic.
     */
    override fun canDismissOnBack(): Boolean = true


    override fun onShow() {
        super.onShow()
        // obj joins the count and the target with '#', for example "3#5".
        Seq103OperationStatistic.uploadData(
            operationCode = "reward_not_enough_show",
            obj = "${WithdrawHelper.currentCount()}#${rewardTarget}"
        )
    }

    private fun loadRewardAd() {
        // Skips a second load request while an ad for this slot is already cached.
        if (AdLoader.hasAd(adSlotId)) {
            Logger.info("WithdrawDialog", "[广告] 加载: 取消, 激励视频广告已缓存")
        } else {
            Logger.info("WithdrawDialog", "[广告] 加载: 开始加载激励视频广告")
            AdLoader.loadAd(activity, adSlotId)
        }
    }

    private fun showRewardAd() {
        Logger.debug("WithdrawDialog", "[广告] 用户点击展示激励视频广告")
        val adBean = AdLoader.getAd(adSlotId)
        if (adBean != null) {
            Logger.info("WithdrawDialog", "[广告] 展示: 开始展示, 激励视频广告已加载")
            showAd(adBean)
        } else {
            Logger.debug("WithdrawDialog", "[广告] 展示: 未展示, 激励视频广告未加载完成")
            // The loading view stays visible until showAd hides it on Success or the observer
            // hides it on Failure.
            findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            loadRewardAd()
            Logger.debug("WithdrawDialog", "[广告] 展示: 开始监听激励视频广告加载状态,")
            AdLoader.getAdLiveData(adSlotId).observe(this, adLoadObserver)
        }
    }

    private fun showAd(adBean: AdBean) {
        Logger.info("WithdrawDialog", "[广告] 展示: 展示激励视频广告")
        findViewById<View>(R.id.loading_view).visibility = View.GONE
        val data = adBean.data
        // Without ad data nothing is shown and no listener is attached; the user only sees a
        // toast.
        if (data == null) {
            showToastResource(R.string.reward_ad_load_fail)
            return
        }
        // The listener is added to this bean on every showAd call.
        adBean.addListener(object : AdBean.AdListenerAdapter() {
            override fun onAdShowed() {
                super.onAdShowed()
                adLoading = false
            }

            override fun onAdLoaded(adBean: AdBean) {
                super.onAdLoaded(adBean)
                adLoading = false
            }

            override fun onRewardVerified() {
                super.onRewardVerified()
                // The count only advances when the reward is verified, so closing the ad early
                // leaves progress unchanged.
                WithdrawHelper.addCount()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Reads the count again here because onRewardVerified may have raised it before
                // the close.
                binding.tvVideoCount.text = "${WithdrawHelper.currentCount()}/${rewardTarget}"
                binding.progressBar.run {
                    max = 1.coerceAtLeast(rewardTarget)
                    progress = WithdrawHelper.currentCount()
                }
                // Starts the full-screen ad loading now so it has a chance to be ready when the
                // coin dialog is cancelled.
                loadFullScreenAd()
                AddCoinDialog(
                    activity,
                    tag,
                    WithdrawHelper.toCoinInfo(adBean.rewardAmount),
                    0,
                    isNeedReport = true,
                    callback = object : AddCoinDialog.Callback {
                        override fun onConfirm() {
                            AnalyticsEvents.trackRedEnvelopeRewardShow(
                                WithdrawHelper.coinBalance().toString(),
                                entrance)
                        }

                        override fun onCancel() {
                            AnalyticsEvents.trackRedEnvelopeRewardClose(
                                WithdrawHelper.coinBalance().toString(),
                                entrance)
                            // Only the cancel path leads on to the full-screen ad; confirming just
                            // sends the show event.
                            showFullScreenAd()
                        }
                    }
                ).show()
            }
        })
        AdShowUtil.showAd(AdShowRequest(activity, data))
    }

    private fun loadFullScreenAd() {
        if (AdLoader.hasAd(fullScreenAdSlotId)) {
            Logger.info("WithdrawDialog", "[广告] 加载: 取消, 插屏视频广告已缓存")
        } else {
            Logger.info("WithdrawDialog", "[广告] 加载: 开始插屏全屏视频广告")
            AdLoader.loadAd(activity, fullScreenAdSlotId)
        }
    }

    private fun showFullScreenAd() {
        val adBean = AdLoader.getAd(fullScreenAdSlotId)
        // Covers both cases, no cached bean and a bean without data.
        if (adBean?.data == null) {
            // Without a full-screen ad (or its data) the dialog still closes once the target is
            // met, and otherwise stays open for more videos.
            if (WithdrawHelper.currentCount() >= rewardTarget) {
                dismiss()
            }
            return
        }
        adBean.addListener(object : AdBean.AdListenerAdapter() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                // Hides the loading view that may still be showing from an earlier reward ad load.
                findViewById<View>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // With a target of 5, a count of 5 closes the dialog and a count of 4 keeps it
                // open for another video.
                if (WithdrawHelper.currentCount() >= rewardTarget) {
                    dismiss()
                }
            }
        })
        // Data was checked above as non-null.
        AdShowUtil.showAd(AdShowRequest(activity, adBean.data!!))
    }

    /**
     * Bound to the layout as the click target; each action reads the weak reference first.
     */
    inner class DialogRefClickHandler(dialog: VideoTaskDialog) {
        private val dialogRef: WeakReference<VideoTaskDialog?> = WeakReference(dialog)

        fun onRewardClick() {
            // Does nothing if the referenced dialog is no longer reachable.
            dialogRef.get() ?: return
            Seq103OperationStatistic.uploadData(
                operationCode = "reward_not_enough_click",
                entrance = "1"
            )
            showRewardAd()
        }

        fun onCloseClick() {
            dialogRef.get()?.dismiss()
        }
    }
}
