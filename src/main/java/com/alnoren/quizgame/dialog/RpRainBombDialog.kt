/*
 * Full-screen dialog that offers a relive in exchange for a rewarded ad at one fixed position.
 * onCreate wires the buttons and starts loading an ad if none is cached. Tapping relive shows a
 * loading panel and then either shows a cached ad at once or loads one and waits for adObserver.
 * The ad listener decides on close whether the congratulation panel or the sorry panel appears.
 * The sorry, loading and congratulation panels are switched only through their visibility.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.livedata.cancelProgressAnimation
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.livedata.startProgressAnimation
import quizgame.app.R

class RpRainBombDialog(activity: Activity, tag: String) :
    BaseDialog<RpRainBombDialog>(activity, tag) {

    companion object {
        private const val TAG = "RpRainBombDialog"
    }

    private val globalPropertyViewModel: GlobalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    /**
     * Lazy, so every relive tap registers the same observer instance. On Success it shows the ad
     * and hides loading. On Failure it shows the sorry panel and a toast.
     */
    private val adObserver: Observer<Resource<AdLoadState>> by lazy {
        object : Observer<Resource<AdLoadState>> {

            override fun onChanged(adLoadState: Resource<AdLoadState>) {
                adLoadState.data.let { state ->
                    val position = getRewardAdPosition()
                    // States for any other ad position return here without touching any view.
                    if (state.position != position) {
                        // 非激励视频位, 不处理
                        return@let
                    }
                    when (state) {
                        is AdLoadState.Success -> {
                            if (position == getRewardAdPosition()) {
                                Logger.info(TAG, "[广告(激励视频)] 广告加载成功")
                                showRewardAd()
                                hideLoadingView()
                            }
                        }
                        is AdLoadState.Failure -> {
                            if (position == getRewardAdPosition()) {
                                Logger.error(TAG, "[广告(激励视频)] 加载失败")
                                // 处理加载失败提示
                                if (isShowing) {
                                    hideLoadingView()
                                    findViewById<ConstraintLayout>(R.id.cl_sorry).visibility = View.VISIBLE
                                    showToastResource(R.string.reward_ad_load_fail)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Outside taps do not close the dialog. Only the close and continue buttons, or a back
        // press, do.
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_rp_rain_bomb)
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onShow() {
        super.onShow()
        // Tracking codes used in this dialog: 2 on show and on the relive click, 4 on the continue
        // click and on the congratulation show.
        AnalyticsEvents.trackRainPopupShow(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
        // The ad is preloaded so that it may already be cached when relive is tapped, letting
        // showRewardAd succeed without waiting.
        preloadAd()
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_relive_btn).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_sorry).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_rp_reward_loading).visibility = View.VISIBLE
            // The animation keeps running until hideLoadingView cancels it, either right after a
            // cached ad is shown or when adObserver reports a result.
            startProgressAnimation(findViewById(R.id.loading_view), 5000)
            // A false result means either no ad is cached or its data is null. In both cases a
            // load starts and the observer takes over. A true result means the ad is already on
            // screen.
            if (!showRewardAd()) {
                startLoadingAd()
            } else {
                hideLoadingView()
            }
            AnalyticsEvents.trackRainPopupClick(2)
        }
        findViewById<ImageView>(R.id.iv_continue_btn).setOnClickListener {
            dismiss()
            AnalyticsEvents.trackRainPopupClick(4)
        }
        findViewById<ImageView>(R.id.iv_sorry_close).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_congratulation_close).setOnClickListener {
            dismiss()
        }
    }

    private fun hideLoadingView() {
        findViewById<ProgressBar>(R.id.loading_view).cancelProgressAnimation()
        findViewById<ConstraintLayout>(R.id.cl_rp_reward_loading).visibility = View.GONE
    }

    private fun preloadAd() {
        val position = getRewardAdPosition()
        // Skips loading when an ad for the position is already cached.
        if (!AdLoader.hasAd(position)) {
            Logger.info(TAG, "[广告(激励视频)] 预加载")
            AdLoader.loadAd(activity, position)
        }
    }

    private fun startLoadingAd() {
        Logger.info(TAG, "[广告(激励视频)] 开始加载")
        AdLoader.run {
            val position = getRewardAdPosition()
            loadAd(activity, position)
            // The dialog itself is the lifecycle owner, so the observation follows the dialog's
            // lifecycle.
            getAdLiveData(position).observe(this@RpRainBombDialog, adObserver)
        }
    }

    /**
     * Returns true once the ad has been handed to AdShowUtil. Returns false when AdLoader has no
     * ad or the ad has no data.
     */
    private fun showRewardAd(): Boolean {
        Logger.info(TAG, "[广告(激励视频)] 展示广告")
        AdLoader.getAd(getRewardAdPosition())?.let { ad ->
            val adData = ad.data
            if (adData == null) {
                Logger.error(TAG, "[广告(激励视频)] 展示失败, 数据异常")
                return false
            }
            // The listener is set before the ad is shown so the close event is caught. A close
            // counts as the reward only once the reward is verified; else the relive offer returns.
            ad.setAdListener(object : AdBean.AdListenerAdapter() {
                // A fresh flag is created on each showRewardAd call, so a reward verified for an
                // earlier ad does not carry over.
                private var rewardVerified = false

                override fun onRewardVerified() {
                    super.onRewardVerified()
                    rewardVerified = true
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    if (rewardVerified) showCongratulationView()
                    else findViewById<ConstraintLayout>(R.id.cl_sorry).visibility = View.VISIBLE
                }
            })
            Logger.info(TAG, "[(激励视频)] 展示成功")
            AdShowUtil.showAd(AdShowRequest(activity, adData))
            return true
        }
        Logger.error(TAG, "[(激励视频)] 展示失败, 没有广告数据")
        return false
    }

    private fun showCongratulationView() {
        // Records a true result through BaseDialog before the sorry panel is hidden and the
        // congratulation panel is shown.
        setResult(true)
        findViewById<ConstraintLayout>(R.id.cl_sorry).visibility = View.GONE 
        findViewById<ConstraintLayout>(R.id.cl_congratulation).visibility = View.VISIBLE
        AnalyticsEvents.trackRainPopupShow(4)
    }

    /**
     * The single source of the ad position used by preload, load, show and the observer filter.
     * Changing it here moves all of them together.
     */
    private fun getRewardAdPosition() = 35
}
