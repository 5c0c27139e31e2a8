/*
 * Shows the not-enough-coins dialog. Its button plays a rewarded video at position 55, then offers
 * a coin reward followed by a full-screen video at position 57. A click either shows a cached ad
 * at once, or shows the loading view, starts a load and observes that position's LiveData. When
 * the load succeeds while the dialog is still showing, the ad is displayed; on failure the loader
 * is hidden and a toast appears. Closing the rewarded ad starts the full-screen load and opens
 * AddCoinDialog. Cancelling that dialog plays the full-screen ad, and closing that ad dismisses
 * this dialog.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import quizgame.app.R

/**
 * entrance is passed unchanged to the red-envelope analytics events fired from AddCoinDialog's
 * callbacks.
 */
class CoinLimitDialog(activity: Activity, tag: String,
                      val entrance: String,
) : BaseDialog<CoinLimitDialog>(activity, tag) {
    override fun canDismissOnBack() = true

    // rewarded video ad position
    private val adPosition = 55

    // full-screen video ad position shown after the reward
    private val fullScreenAdPosition = 57

    /**
     * Assigned at the end of init. Only tryShowRewardAd registers it, with this dialog as the
     * lifecycle owner, so observation stops with the dialog's lifecycle.
     */
    private val adObserver: Observer<Resource<AdLoadState>>
    /**
     * Reset to false when the rewarded ad shows, fails, or fails to load.
     */
    private var adLoading = false


    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_coin_limit)
        setCancelable(true)
        // Every dismissal, including the one ending the ad flow, also fires the dismiss listener,
        // which uploads entrance "2".
        findViewById<ConstraintLayout>(R.id.content).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            Seq103OperationStatistic.uploadData(
                operationCode = "withdraw_not_enough_click",
                entrance = "1"
            )
            // The click event is uploaded before any ad work, so it is counted even when no ad
            // ends up shown.
            tryShowRewardAd()
        }
        setOnDismissListener { Seq103OperationStatistic.uploadData(
            operationCode = "withdraw_not_enough_click",
            entrance = "2"
        ) }

        adObserver = Observer { result ->
            val state = result.data
            // Results with no data or no position are ignored.
            val position = state?.position ?: return@Observer
            when {
                // Only results for the rewarded position 55 are acted on. Any other position falls
                // through the when with no effect.
                position == adPosition -> {
                    when (state) {
                        is AdLoadState.Success -> {
                            // A shown ad is no longer returned by getAd, so a load
                            // finishing later does not display it a second time.
                            if (isShowing) {
                                AdLoader.getAd(position)?.takeIf { position == adPosition }?.let {
                                    displayRewardAd(it)
                                }
                            }
                        }
                        is AdLoadState.Failure -> {
                            if (position == adPosition) {
                                // INVISIBLE keeps the loader's layout space, unlike the GONE set
                                // when an ad displays. A later click makes it visible again and
                                // retries the load.
                                findViewById<View>(R.id.loading_view).visibility = View.INVISIBLE
                                adLoading = false
                                showToastResource(R.string.reward_ad_load_fail)
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
    /**
     * Reports withdraw_not_enough_show each time the dialog is shown, so reopening it counts
     * again.
     */
    override fun onShow() {
        super.onShow()
        Seq103OperationStatistic.uploadData(
            operationCode = "withdraw_not_enough_show"
        )
    }
    private fun loadRewardAd() {
        // Avoids a second load when an ad for position 55 is already cached. tryShowRewardAd still
        // observes and waits for that state.
        if (AdLoader.hasAd(adPosition)) {
            Logger.info("WithdrawDialog", "[广告] 加载: 取消, 激励视频广告已缓存")
        } else {
            Logger.info("WithdrawDialog", "[广告] 加载: 开始加载激励视频广告")
            AdLoader.loadAd(activity, adPosition)
        }
    }

    /**
     * Order matters here. The loader is shown and the load started before observing, and a later
     * Success that arrives while the dialog is showing displays the ad through adObserver.
     */
    private fun tryShowRewardAd() {
        Logger.debug("WithdrawDialog", "[广告] 用户点击展示激励视频广告")
        val cachedAd = AdLoader.getAd(adPosition)
        if (cachedAd != null) {
            Logger.info("WithdrawDialog", "[广告] 展示: 开始展示, 激励视频广告已加载")
            displayRewardAd(cachedAd)
        } else {
            Logger.debug("WithdrawDialog", "[广告] 展示: 未展示, 激励视频广告未加载完成")
            findViewById<View>(R.id.loading_view).visibility = View.VISIBLE
            loadRewardAd()
            Logger.debug("WithdrawDialog", "[广告] 展示: 开始监听激励视频广告加载状态,")
            AdLoader.getAdLiveData(adPosition).observe(this, adObserver)
        }
    }

    /**
     * Hides the loader, attaches listeners and shows the ad. If the bean carries no ad data, only
     * the load-failure toast appears.
     */
    private fun displayRewardAd(adBean: AdBean) {
        Logger.info("WithdrawDialog", "[广告] 展示: 展示激励视频广告")
        findViewById<View>(R.id.loading_view).visibility = View.GONE
        val ad = adBean.data
        if (ad != null) {
            adBean.setAdListener(object : AdBean.AdListenerAdapter() {
                override fun onAdShowed() {
                    super.onAdShowed()
                    adLoading = false
                }

                override fun onAdFail(ad: AdBean) {
                    super.onAdFail(ad)
                    adLoading = false
                }

                override fun onRewardVerified() {
                    super.onRewardVerified()
                    // The withdraw count rises only on reward verification, so closing the ad
                    // without earning the reward leaves it unchanged.
                    WithdrawHelper.addCount()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    // The full-screen load starts when the rewarded ad closes, so the ad may
                    // already be cached by the time AddCoinDialog is cancelled.
                    startFullScreenAdLoad()
                    // The coin amount comes from the rewarded ad's rewardAmount.
                    AddCoinDialog(
                        activity,
                        tag,
                        WithdrawHelper.toCoinInfo(adBean.rewardAmount),
                        0,
                        true,
                        object : AddCoinDialog.Callback {
                            override fun onConfirm() {
                                AnalyticsEvents.trackRedEnvelopeRewardShow(
                                    WithdrawHelper.coinBalance().toString(),
                                    entrance
                                )
                            }

                            override fun onCancel() {
                                AnalyticsEvents.trackRedEnvelopeRewardClose(
                                    WithdrawHelper.coinBalance().toString(),
                                    entrance
                                )
                                // Only cancelling leads on to the full-screen ad. Confirming just
                                // records the show event here.
                                displayFullScreenAd()
                            }
                        })
                        .show()
                }
            })
            AdShowUtil.showAd(
                AdShowRequest(activity, ad)
            )
        } else {
            showToastResource(R.string.reward_ad_load_fail)
        }
    }

    /**
     * Skips loading when position 57 already has a cached ad.
     */
    private fun startFullScreenAdLoad() {
        if (AdLoader.hasAd(fullScreenAdPosition)) {
            Logger.info("WithdrawDialog", "[广告] 加载: 取消, 插屏视频广告已缓存")
        } else {
            Logger.info("WithdrawDialog", "[广告] 加载: 开始插屏全屏视频广告")
            AdLoader.loadAd(activity, fullScreenAdPosition)
        }
    }

    /**
     * When nothing is cached yet for position 57, the dialog closes at once without waiting for
     * the load. Otherwise it closes when the full-screen ad is closed.
     */
    private fun displayFullScreenAd() {
        val cachedAd = AdLoader.getAd(
            fullScreenAdPosition
        )
        if (cachedAd != null) {
            cachedAd.setAdListener(object : AdBean.AdListenerAdapter() {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdShowed() {
                    super.onAdShowed()
                    // Hides the loading view once the full-screen ad is on screen.
                    findViewById<View>(R.id.loading_view).visibility = View.INVISIBLE
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    dismiss()
                }
            })
            AdShowUtil.showAd(AdShowRequest(activity, cachedAd.data!!))
        } else {
            dismiss()
        }
    }
}
