/*
 * Offers a new user a second cash bonus for watching a rewarded video ad. onCreate fills the texts
 * with amounts from WithdrawViewModel.formatCash, plays an entrance animation after 500 ms and
 * then pulses the claim button, which pauses and resumes with the host activity's lifecycle. A tap
 * on a claim area shows a cached ad at adPosition, or loads one and observes its LiveData. A
 * verified reward credits againBonus, opens the result dialog and dismisses this one. A broadcast
 * receiver, registered in onCreate and unregistered on detach, reports home-key and recent-apps
 * closes to StatsTracker.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.glide.ImageLoader
import com.alnoren.quizgame.common.util.NetworkUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.NewUserConfig
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.statistic.StatsTracker
import com.alnoren.quizgame.view.LoadingView
import quizgame.app.R

/**
 * claimCount, againBonus and balance are display amounts passed through formatCash; againBonus is
 * also the amount credited when the reward is verified.
 */
class NewUserEnvelopeAgainDialog(
    activity: Activity,
    tag: String,
    private val serverUserId: String,
    private val claimCount: Int,
    private val againBonus: Int,
    private val balance: Int
) : BaseDialog<NewUserEnvelopeAgainDialog>(activity, tag), LifecycleObserver {

    /**
     * Resolved on the first read of the config getter; the as cast throws if the returned bean is
     * not a NewUserConfig.
     */
    private val configLazy = lazy { ConfigManager.getInstance().getConfigBean(976, false) as NewUserConfig }
    /**
     * The same slot is used to load, fetch and match ad events, and the observer ignores events
     * for any other position.
     */
    private var adPosition = 0

    private val baseDuration = 2000
    /**
     * 2000 * 2 / 3f = 1333.33, so scaling lasts 1333 ms and the slide below lasts 666 ms, about 2
     * s in total.
     */
    private val scaleDuration = (baseDuration * 2 / 3f).toInt()
    private val slideDuration = (baseDuration / 3f).toInt()

    private var pulseAnimator: AnimatorSet? = null
    /**
     * Set only after the lower group's entrance animation ends.
     */
    private var animationEnded = false

    private val adObserver = Observer<Resource<AdLoadState>> { resource ->
        val state = resource.getContentIfNotHandled()
        // Null states and events for other slots are ignored.
        if (state != null && state.position == adPosition) {
            // 广告加载失败
            if (state is AdLoadState.Failure) {
                // 奖励 Toast 提示
                if (isShowing) {
                    showToastResource(R.string.reward_ad_load_fail)
                }
                // The spinner is hidden even if the dialog is no longer showing, and the close
                // button is revealed so the user can leave.
                findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                // 关闭按钮显示
                showCloseButton()
            } else if (state is AdLoadState.Success) {
                // 广告加载成功
                if (isShowing) {
                    // The ad is shown only while the dialog is visible; the loaded ad is then
                    // taken from AdLoader's cache.
                    AdLoader.getAd(state.position)?.also { adBean ->
                        loadAndShowAd(adBean)
                    }
                }
                findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }
        }
    }

    init {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.new_user_envelope_again_dialog)
        if (activity is ComponentActivity) {
            // Lets onResume and onPause stop and restart the pulse; the observer is removed in
            // onDetachedFromWindow.
            activity.lifecycle.addObserver(this)
        }
    }

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra; reasons other than these two are
            // not tracked. Close codes here are 1 back, 2 home, 3 recent apps and 4 close button.
            val reason = intent?.getStringExtra("reason")
            when (reason) {
                "homekey" -> StatsTracker.trackClose("2", config.backButton)
                "recentapps" -> StatsTracker.trackClose("3", config.backButton)
            }
        }
    }

    override fun canDismissOnBack(): Boolean {
        return true
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val withdrawViewModel = AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
        val cashPacketAmount = withdrawViewModel.formatCash(balance)
        // 领取次数文字
        findViewById<TextView>(R.id.tv_claim_again_count).apply {
            text = withdrawViewModel.formatCash(claimCount)
        }
        // 余额文字
        findViewById<TextView>(R.id.tv_claim_again_balance).apply {
            text = context.getString(R.string.cash_packet_count, cashPacketAmount)
        }
        // 继续领取提示文字
        val againBonusText = withdrawViewModel.formatCash(againBonus)
        val descText = context.getString(R.string.claim_again_after_video, againBonusText)
        // The colour span runs from the first space up to the last space, so the string resource
        // needs a space; with none, both indices are -1 and setSpan throws.
        val spannableDesc = SpannableStringBuilder(descText)
        // 空格之间的文字着色
        spannableDesc.setSpan(ForegroundColorSpan(0xFFFF6642.toInt()),
            descText.indexOf(" "), descText.lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 提现金额样式
        val styleSpan = TextAppearanceSpan(context, R.style.text_style_medium)
        // Styles only the first occurrence of the bonus text in the description.
        spannableDesc.setSpan(styleSpan, descText.indexOf(againBonusText), descText.indexOf(againBonusText) + againBonusText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.tv_guideClaimAgain_desc).apply {
            text = spannableDesc
        }

        // The 500 ms delay also lets the groups be laid out, so playEntranceAnimation reads a real
        // height for pivotY.
        findViewById<View>(R.id.group_guideClaimAgain_upper).postDelayed({
            playEntranceAnimation()
        }, 500L)

        findViewById<TextView>(R.id.tv_guideClaimAgain_btn).setOnClickListener {
            requestRewardAd()
            StatsTracker.trackClick("", config.backButton)
        }

        findViewById<View>(R.id.group_guideClaimAgain_upper).setOnClickListener {
            requestRewardAd()
            StatsTracker.trackClick("", config.backButton)
        }

        findViewById<View>(R.id.group_guideClaimAgain_lower).setOnClickListener {
            requestRewardAd()
            StatsTracker.trackClick("", config.backButton)
        }

        // A tap on the root only counts when the config enables responseArea; the close button is
        // the other exit.
        findViewById<LinearLayout>(R.id.group_guideClaimAgain_root).setOnClickListener {
            if (config.responseArea) {
                requestRewardAd()
                StatsTracker.trackClick("", config.backButton)
            }
        }

        findViewById<ImageView>(R.id.iv_guideClaimAgain_close).setOnClickListener {
            dismiss()
            StatsTracker.trackClose("4", config.backButton)
        }

        ImageLoader.with(context)
            .load(R.mipmap.app_icon)
            .into(findViewById<ImageView>(R.id.iv_claim_again_icon))

        // Paired with unregisterReceiver in onDetachedFromWindow.
        registerCloseReceiver()
    }

    private fun loadAndShowAd(adBean: AdBean) {
        // The listener hides the spinner once the ad shows, and claims the reward only on
        // verification, not on close.
        adBean.setAdListener(object : AdBean.AdListenerAdapter() {

            override fun onAdShowed() {
                super.onAdShowed()
                // 广告展示时关闭 Loading View
                findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onRewardVerified() {
                super.onRewardVerified()
                claimReward()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }
        })
        // Throws if the ad has no data.
        AdShowUtil.showAd(AdShowRequest(activity, adBean.data!!))
    }

    private fun registerCloseReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        context.registerReceiver(closeReceiver, filter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering a receiver that was not registered throws IllegalArgumentException.
        context.unregisterReceiver(closeReceiver)
        // A dismissed dialog no longer follows the activity, nor pulses.
        (activity as? ComponentActivity)?.lifecycle?.removeObserver(this)
        // Cancelling leaves pulseAnimator set, so startPulse can restart the same animator.
        stopPulse()
    }

    /**
     * 显示关闭按钮
     */
    private fun showCloseButton() {
        findViewById<ImageView>(R.id.iv_guideClaimAgain_close).visibility = View.VISIBLE
    }

    /**
     * 加载并展示激励视频广告
     */
    private fun requestRewardAd() {
        // A cached ad is shown at once. Otherwise the spinner is shown, a load is started and
        // adObserver waits for its result.
        AdLoader.getAd(adPosition)?.also { adBean ->
            loadAndShowAd(adBean)
        } ?: run {
            findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(activity, adPosition)
            AdLoader.getAdLiveData(adPosition).observe(this, adObserver)
        }
    }

    /**
     * 领取奖励
     */
    private fun claimReward() {
        // Without a network no coins are added and the dialog just closes.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToastResource(R.string.new_user_envelope_receive_reward_fail)
            dismiss()
            return
        }
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java).apply {
            val desc = context.getString(R.string.new_user_bonus_again_cash_in_desc)
            addCoins(againBonus, desc, 107)
        }
        // The result dialog is shown before this one is dismissed and reuses the same activity and
        // tag.
        NewUserEnvelopeResultDialog(activity, tag, serverUserId, againBonus).show()
        dismiss()
    }

    /**
     * 播放进入动画
     */
    private fun playEntranceAnimation() {
        // A bottom-left pivot makes the group shrink toward its bottom-left corner: the upper
        // group scales 1 to 0.58 and then slides left 34 dp.
        findViewById<View>(R.id.group_guideClaimAgain_upper).also {
            it.pivotX = 0f
            it.pivotY = it.height.toFloat()
        }
        val animFirst = createScaleAnimator(
            findViewById(R.id.group_guideClaimAgain_upper),
            floatArrayOf(1f, 0.58f),
            floatArrayOf(0f, -34f.dpToPx(context))
        )
        animFirst.start()

        // The lower group grows from 0.6 to 1 about its bottom-left corner, then slides right 40
        // dp.
        findViewById<View>(R.id.group_guideClaimAgain_lower).also {
            it.pivotX = 0f
            it.pivotY = it.height.toFloat()
        }
        val animUpdate = createScaleAnimator(
            findViewById(R.id.group_guideClaimAgain_lower),
            floatArrayOf(0.6f, 1f),
            floatArrayOf(0f, 40f.dpToPx(context))
        ).apply {
            // Both sets have the same length, so the lower set's end reveals the description and
            // button and starts the pulse.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<TextView>(R.id.tv_guideClaimAgain_desc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_guideClaimAgain_btn).visibility = View.VISIBLE
                    startPulse()
                    animationEnded = true
                }
            })
        }
        animUpdate.start()
    }

    /**
     * 创建缩放动画
     */
    private fun createScaleAnimator(view: View, scale: FloatArray, offsetX: FloatArray) : AnimatorSet {
        val scaleAnimX = ObjectAnimator.ofFloat(view, "scaleX", *scale).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = scaleDuration.toLong()
        }
        val scaleAnimY = ObjectAnimator.ofFloat(view, "scaleY", *scale).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = scaleDuration.toLong()
        }
        // startDelay equal to scaleDuration makes the slide follow the scaling within the set: 0
        // to 1333 ms scale, then 1333 to 1999 ms slide.
        val offsetAnim = ObjectAnimator.ofFloat(view, "translationX", *offsetX).apply {
            interpolator = AccelerateInterpolator()
            startDelay = scaleDuration.toLong()
            duration = slideDuration.toLong()
        }
        return AnimatorSet().apply {
            playTogether(scaleAnimX, scaleAnimY, offsetAnim)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // pulseAnimator exists only after the entrance finishes, so resuming earlier starts
        // nothing.
        if (pulseAnimator != null) {
            startPulse()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (pulseAnimator != null) {
            stopPulse()
        }
    }

    /**
     * The duration set on the AnimatorSet overrides its children's, so each cycle goes 1 to 1.12
     * to 1 in 800 ms and repeats without end.
     */
    private fun createPulseAnimator(view: View, duration: Long, vararg scale: Float): AnimatorSet {
        val animX = ObjectAnimator.ofFloat(view, "scaleX", *scale).apply {
            repeatCount = ObjectAnimator.INFINITE
        }
        val animY = ObjectAnimator.ofFloat(view, "scaleY", *scale).apply {
            repeatCount = ObjectAnimator.INFINITE
        }
        return AnimatorSet().apply {
            playTogether(animX, animY)
            this.duration = duration
        }
    }

    private fun startPulse() {
        if (pulseAnimator == null) {
            pulseAnimator = createPulseAnimator(
                findViewById<TextView>(R.id.tv_guideClaimAgain_btn),
                800,
                1f, 1.12f, 1f
            )
        }
        // Starting only when not running avoids resetting the pulse mid-cycle on repeated resumes.
        if (!pulseAnimator!!.isRunning) {
            pulseAnimator!!.start()
        }
    }

    private fun stopPulse() {
        if (pulseAnimator?.isRunning == true) {
            pulseAnimator!!.cancel()
        }
    }

    override fun onBackPressed() {
        // When backButton is enabled, back is swallowed and only tracked; otherwise it closes the
        // dialog through BaseDialog.
        if (!config.backButton) {
            super.onBackPressed()
        }
        StatsTracker.trackClose("1", config.backButton)
    }

    override fun onShow() {
        super.onShow()
        // Each show is tracked with the current backButton setting.
        StatsTracker.trackShow(config.backButton)
    }

    private fun Float.dpToPx(context: Context) : Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 rounding offset stays in the float, so 34 dp at density 3 gives 102.5 px.
        return (this * scale + 0.5f)
    }

    /**
     * Every read goes through configLazy, so the config bean is fetched once per dialog.
     */
    private val config: NewUserConfig
        get() = configLazy.value

}
