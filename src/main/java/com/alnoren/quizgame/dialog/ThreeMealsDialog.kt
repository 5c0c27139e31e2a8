/*
 * Shows three meal reward packs taken from MealPackManager and pays out coins when one is claimed.
 * A pack click goes through PackClickHandler, which records the pack in selectedPack. A pack in
 * state 3 is rewarded at once. A pack in state 1 or 2 first plays a rewarded ad for position 20.
 * That ad is shown directly if AdLoader already holds one; otherwise it is loaded while a
 * LoadingView is visible, and rewardObserver shows it on success. grantReward is the single
 * pay-out path: it marks the pack rewarded, moves the breathing highlight, opens AddCoinDialog and
 * clears selectedPack.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.AdConfigBean
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.guide.GuideManager
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.livedata.startBreathAnimation
import com.alnoren.quizgame.threemeals.MealPack
import com.alnoren.quizgame.threemeals.MealPackManager
import com.alnoren.quizgame.view.CoinAnimationLayer
import com.alnoren.quizgame.view.LoadingView
import java.lang.ref.WeakReference
import quizgame.app.R
import quizgame.app.databinding.ThreeMealsADayItemBinding

/**
 * Acts as the CoinAnimHost by exposing the coin_anim_layer view from its own layout.
 */
class ThreeMealsDialog(
    activity: Activity, tag: String, private val serverUserId: String,
    private val position: String, private val showExit: Boolean = false
) : BaseDialog<ThreeMealsDialog>(activity, tag),
    CoinFlyAnimator.CoinAnimHost {

    companion object {
        /**
         * Reverses the type order for statistics, so type 1 gives "3" and type 3 gives "1"; any
         * other type gives "".
         */
        private fun getTypeCode(pack: MealPack): String = when (pack.type) {
            1 -> "3"
            2 -> "2"
            3 -> "1"
            else -> ""
        }

        /**
         * Reverses the state order in the same way (state 3 gives "1"); a null or unknown state
         * gives "".
         */
        private fun getValueCode(pack: MealPack): String = when (pack.stateData.value) {
            3 -> "1"
            2 -> "2"
            1 -> "3"
            else -> ""
        }
    }

    /**
     * 领取某个宝箱的事件处理器
     */
    class PackClickHandler(dialog: ThreeMealsDialog) {
        /**
         * Held weakly so the data-bound handler does not keep the dialog alive; once the dialog is
         * collected, clicks do nothing.
         */
        private val dialogRef = WeakReference(dialog)

        fun onPackClicked(pack: MealPack) {
            dialogRef.get()?.run {
                // Set before branching because grantReward, reached directly or from the ad's
                // reward callback, reads the pack from this field.
                selectedPack = pack
                when (pack.stateData.value) {
                    3 -> {
                        statisticPackClicked(pack)
                        // A multiplier of 0 is passed because this state is claimed without
                        // watching an ad.
                        grantReward(0f)
                    }

                    1, 2 -> {
                        // 准备展示广告
                        statisticPackClicked(pack)
                        requestRewardAd()
                    }

                    else -> selectedPack = null
                }
            }
        }

        private fun statisticPackClicked(pack: MealPack) {
            Seq103OperationStatistic.uploadData(
                0, getTypeCode(pack), "mealsreward_click", null,
                getValueCode(pack), null, null, null,
                DeviceIdUtil.getDeviceId(QuizAppState.getContext())
            )
        }
    }

    /**
     * One position is used to fetch, load and observe the ad, and to filter LiveData updates.
     */
    private val adPosition = 20
    private val rewardObserver: Observer<Resource<AdLoadState>>

    /**
     * Set in onCreate; the ad listener uses it to choose which guide to show.
     */
    private var rewardFlowActive = false
    private var rewardPending = false

    private var selectedPack: MealPack? = null
    /**
     * Button currently running the breathing animation, kept so its animation can be cleared when
     * another button takes the highlight.
     */
    private var highlightView: View? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.three_meals_a_day_dialog)
        rewardObserver = object : Observer<Resource<AdLoadState>> {

            override fun onChanged(resource: Resource<AdLoadState>) {
                handleRewardState(resource)
            }

            private fun handleRewardState(resource: Resource<AdLoadState>) {
                val data = resource.data
                // The observer can receive states for other positions, so anything not at position
                // 20 is ignored.
                if (data.position != adPosition) {
                    // 位置对不上, 不处理
                    return
                }
                when (data) {
                    is AdLoadState.Failure -> {
                        // The toast appears only while the dialog is visible, but the loading view
                        // is hidden in both cases.
                        if (isShowing) {
                            showToastResource(R.string.reward_ad_load_fail)
                        }
                        findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                    }

                    is AdLoadState.Success -> {
                        if (isShowing) {
                            // Fetches the freshly loaded ad from AdLoader again; if it returns
                            // null, nothing is shown and only the loading view is hidden.
                            AdLoader.getAd(data.position)?.let { ad ->
                                showAd(ad)
                            }
                        }
                        findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun canDismissOnBack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adConfigBean = ConfigManager.getInstance().getConfigBean(1160) as AdConfigBean

        rewardFlowActive = true

        val clickHandler = PackClickHandler(this)
        val breakfastBinding = ThreeMealsADayItemBinding.bind(
            findViewById(R.id.item_breakfast)
        )
        val lunchBinding = ThreeMealsADayItemBinding.bind(
            findViewById(R.id.item_lunch)
        )
        val dinnerBinding = ThreeMealsADayItemBinding.bind(
            findViewById(R.id.item_dinner)
        )

        // The three item bindings use indices 0 to 2, so fewer than three packs would throw
        // IndexOutOfBoundsException.
        val packs = MealPackManager.getPacks()

        breakfastBinding.pack = packs[0]
        breakfastBinding.handler = clickHandler
        // A lifecycle owner lets the layout follow the pack's LiveData state while the dialog is
        // alive.
        breakfastBinding.lifecycleOwner = this

        lunchBinding.pack = packs[1]
        lunchBinding.handler = clickHandler
        lunchBinding.lifecycleOwner = this

        dinnerBinding.pack = packs[2]
        dinnerBinding.handler = clickHandler
        dinnerBinding.lifecycleOwner = this

        findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        // In exit mode the close button is hidden and an exit text finishes the host activity,
        // logging "home_quit" with value "2"; a back press logs value "1".
        if (showExit) {
            findViewById<ImageView>(R.id.btn_close).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_exit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_exit).setOnClickListener {
                activity.finish()
                Seq103OperationStatistic.uploadData(
                    0, "1", "home_quit", null, "2", null, null, null, serverUserId
                )
            }
        }

        refreshHighlight()

        // 记录最近一次打开的时间
        PrefManager.getInstance().putLong(
            "key_last_enter_three_meals_time", ServerTime.helper.getServerTimeMillis()
        ).apply()
        Seq103OperationStatistic.uploadData(
            0, null, "mealsreward_show", null, null, null, position, null,
            DeviceIdUtil.getDeviceId(QuizAppState.getContext())
        )
    }

    /**
     * Example: breakfast (type 3) and lunch (type 2) both in state 2 and dinner in state 1 gives
     * breakfast, since the tie goes to the larger type. A null state value throws at the !!
     * operators.
     */
    private fun refreshHighlight() {
        // 选出状态值最大的宝箱, 状态相同时取 type 较大的, 并在其按钮上播放动画
        var newest: MealPack? = null
        for (pack in MealPackManager.getPacks()) {
            val newestPack = newest
            if (newestPack == null || pack.stateData.value!! > newestPack.stateData.value!!
                || (pack.stateData.value == newestPack.stateData.value && pack.type > newestPack.type)
            ) {
                newest = pack
            }
        }

        if (newest == null) {
            return
        }
        // A best state of zero or less means no pack can be claimed, so the running animation is
        // stopped.
        if (newest.stateData.value!! <= 0) {
            highlightView?.clearAnimation()
            return
        }

        // Type 3 maps to breakfast, 2 to lunch and 1 to dinner, the same pairing used by
        // getTypeCode.
        val newButton = when (newest.type) {
            3 -> findViewById<View>(R.id.item_breakfast)
                .findViewById<TextView>(R.id.btn_action)

            2 -> findViewById<View>(R.id.item_lunch)
                .findViewById<TextView>(R.id.btn_action)

            1 -> findViewById<View>(R.id.item_dinner)
                .findViewById<TextView>(R.id.btn_action)

            else -> null
        }

        // The animation is restarted only when the target button changes, so repeated refreshes do
        // not restart it. A null button stops here after the old animation is cleared.
        if (highlightView != newButton) {
            highlightView?.clearAnimation()
            highlightView = newButton
            startBreathAnimation(newButton ?: return)
        }
    }

    override fun getCoinAnimLayer(): CoinAnimationLayer {
        return findViewById(R.id.coin_anim_layer)
    }

    /**
     * Does nothing but clear the field when no pack is selected. markRewarded runs before
     * refreshHighlight so the highlight sees the updated state.
     */
    private fun grantReward(adMultiplier: Float) {
        selectedPack?.let { pack ->
            Seq103OperationStatistic.uploadData(
                0, getTypeCode(pack), "mealsreward_done", null,
                getValueCode(pack), null, null, null,
                DeviceIdUtil.getDeviceId(QuizAppState.getContext())
            )
            MealPackManager.markRewarded(pack)
            refreshHighlight()
            // The coin amount comes from config 1171, combining the ad multiplier with the pack's
            // own multiplier.
            val coinBean = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
            AddCoinDialog(
                activity, tag, coinBean.coinFor(adMultiplier, pack.multiplier),
                2
            ).show()
        }
        selectedPack = null
    }

    override fun dismiss() {
        super<BaseDialog>.dismiss()
    }

    /**
     * Both branches end in BaseDialog.dismiss, because the dismiss override only delegates to it.
     */
    override fun dismissDialog(withAnimation: Boolean) {
        if (withAnimation) {
            super<BaseDialog>.dismiss()
        } else {
            dismiss()
        }
    }

    override fun onBackPressed() {
        if (showExit) {
            activity.finish()
            Seq103OperationStatistic.uploadData(
                0, "1", "home_quit", null, "1", null, null, null, serverUserId
            )
        } else
            super.onBackPressed()
    }

    /**
     * A cached ad is shown at once. Otherwise loading starts, and the observer, tied to this
     * dialog's lifecycle, shows the ad when it arrives.
     */
    private fun requestRewardAd() {
        // 展示激励视频广告
        AdLoader.getAd(adPosition)?.let { ad ->
            showAd(ad)
        } ?: run {
            findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(activity, adPosition)
            AdLoader.getAdLiveData(adPosition).observe(this, rewardObserver)
        }
    }

    private fun showAd(ad: AdBean) {
        // The listener is attached before the ad is shown so that no callback is missed.
        ad.setAdListener(object : AdBean.AdListenerAdapter() {
            override fun onAdShowed() {
                super.onAdShowed()
                // While the reward flow is active, a guide tied to the ad's data is shown;
                // otherwise a tip text is shown.
                if (rewardFlowActive) {
                    GuideManager.showGuideForAd(
                        1, adPosition, serverUserId, ad.data
                    )
                } else {
                    GuideManager.showGuideTips(
                        adPosition, R.string.watch_reward_ad_tips_mascot_bonus, serverUserId
                    )
                }
            }

            override fun onAdClicked(adBean: AdBean) {
                super.onAdClicked(adBean)
                if (rewardFlowActive) {
                    rewardPending = GuideManager.showGuide(
                        1, adPosition, serverUserId
                    )
                }
            }

            override fun onRewardVerified() {
                super.onRewardVerified()
                // The ad's reward amount becomes the multiplier passed to coinFor in grantReward.
                grantReward(ad.rewardAmount)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Clears any guide left from onAdShowed or onAdClicked.
                GuideManager.resetGuide()
            }
        })
        // A null ad.data throws here.
        AdShowUtil.showAd(AdShowRequest(activity, ad.data!!))
    }

}
