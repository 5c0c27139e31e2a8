/*
 * Runs the launch screen: it shows the user agreement if it has not been accepted, then starts the
 * animation, buy-channel, ad-config loading, native ad, permission-result and timeout controllers.
 * Each controller's completion callback, the animation end and the timeout all funnel into
 * tryEnterHome. tryEnterHome sets initDone once every readiness check passes or the timeout fires
 * after acceptance. enterApp then opens ReadableMainActivity or ShopActivity and finishes this
 * screen. State shared by these callbacks sits in instance flags, while the start time, skip
 * reason and first-launch flag live in the companion object and outlast each activity instance
 * within the process.
 */
package com.alnoren.quizgame.function.splash

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.cs.bd.commerce.util.bgs.a_2
import com.alnoren.quizgame.ActivityConfigBuilder
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.InterruptOpenAppReceiver
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.ActivityConfig
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.common.abtest.AbTests.AbSwitch
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ScreenUtils
import com.alnoren.quizgame.function.splash.logic.BuyChannelLogic
import com.alnoren.quizgame.function.splash.logic.LoadingController
import com.alnoren.quizgame.function.splash.logic.NativeAdController
import com.alnoren.quizgame.function.splash.logic.ProgressController
import com.alnoren.quizgame.function.splash.logic.ResultController
import com.alnoren.quizgame.function.splash.logic.TimeoutController
import com.alnoren.quizgame.function.splash.logic.UserAgreementLogic
import com.alnoren.quizgame.shop.ShopActivity
import com.alnoren.quizgame.statistic.AnalyticsEvents
import quizgame.app.R
import quizgame.app.databinding.ActivitySplashBinding

/**
 * Splash Activity.
 */
class SplashActivity : BaseAppActivity() {
    /**
     * Set in onCreate and cleared in onDestroy; every access uses a safe call, so controller
     * callbacks that arrive after destruction leave the views alone.
     */
    private var binding: ActivitySplashBinding? = null
    /**
     * App是否已经进入
     */
    private var appEntered = false
    /*
     * 动画是否执行完成
     */
    private var animationEnded: Boolean = false
    /**
     * 超时任务是否已触发
     */
    private var timeoutFired: Boolean = false
    /**
     * 所有初始化项是否完毕
     */
    private var initDone: Boolean = false
    private var progressValue = 1
    private var progressStep = 1

    /**
     * Receives progress from the buy-channel and loading controllers and writes it to the progress
     * bar; enterApp forces it to 100.
     */
    private val progressController: ProgressController by lazy {
        ProgressController(this) { progress -> binding?.progressBar?.progress = progress }
    }

    /**
     * Being lazy, it reads binding?.root on first use, which happens after setContentView in
     * onCreate; the result goes to handleResult.
     */
    private val agreementLogic: UserAgreementLogic by lazy {
        UserAgreementLogic(this, binding?.root) { result -> handleResult(result) }
    }

    /**
     * The second callback ignores its show argument: every buy-channel result shows the ad and
     * continues in checkEntry.
     */
    private val buyChannelLogic: BuyChannelLogic by lazy {
        BuyChannelLogic({ progress -> progressController.updateProgress(progress) },
                { show ->
                    nativeAdController.showAd()
                    checkEntry()
                })
    }

    /**
     * The completion callback ignores success, so a failed load still moves on to the home check;
     * isLoaded() is what later reports the ad config as ready.
     */
    private val loadingController: LoadingController by lazy {
        LoadingController(this, { progress -> progressController.updateProgress(progress) })
        { success ->
            nativeAdController.showAd()
            tryEnterHome()
        }
    }

    /**
     * The container providers read binding on each call, so they return null once onDestroy has
     * cleared it; the controller's own callback retries the home check.
     */
    private val nativeAdController: NativeAdController by lazy {
        NativeAdController(this, object : NativeAdController.ViewProvider {
            override fun secondaryContainer(): NativeAdContainer? {
                return binding?.secondSplashContainer
            }

            override fun primaryContainer(): NativeAdContainer? {
                return binding?.splashContainer
            }
        }) {
            tryEnterHome()
        }

    }

    /**
     * Splash超时
     */
    private val timeoutController: TimeoutController by lazy {
        // Fires after splashDelayMillis (8000 ms unless changed in the companion object);
        // timeoutFired is set first so that tryEnterHome can take its timeout path.
        TimeoutController(splashDelayMillis) {
            timeoutFired = true
            reportTimeout()
            // reportTimeout runs before this so skipReason is already set if onSplashTimeout
            // reaches reportEntry through tryEnterHome.
            onSplashTimeout()
        }
    }

    private val resultController: ResultController by lazy {
        // While this controller reports a permission request, enterApp holds back; its callback
        // retries the home check.
        ResultController(this) { tryEnterHome() }
    }

    /**
     * Persisted flag, true until a splash instance finishes; it picks openType "1" for the first
     * open and "2" afterwards.
     */
    private val firstOpenPref = PrefManager.BooleanPref("key_first_upload_splash_launch", true)
    private var firstOpenSplash by firstOpenPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buyChannelLogic.onCreate()

        val technique = ScreenUtils.getTechnique()
        val time = ScreenUtils.getTime()
        val openType = if (firstOpenSplash) {
            "1"
        } else {
            "2"
        }
        // Technique and time are joined with no separator into one value.
        AnalyticsEvents.trackLaunchingStart("$technique$time", openType)

        binding = DataBindingUtil.setContentView<ActivitySplashBinding>(this, R.layout.activity_splash)
            .apply {
                // The layout binding receives WeakActivityHelper as its listener, so exit requests
                // from the layout go to the native ad controller.
                setSplashListener(WeakActivityHelper(this@SplashActivity))
            }
        findViewById<TextView>(R.id.tv_tip).setText(R.string.splash_charge)
        if (!appEntered) {
            // The animation listener must be registered before runPostAgreementFlow starts the
            // animation, or its end would never set animationEnded.
            setupAnimation()
            runPreAgreementFlow()
        }

        if (!DeviceIdUtil.isReady()) {
            a_2.a(this)
        }

        // The observer is tied to this activity's lifecycle and retries user info loading on
        // certain failures.
        observeAgreement()
    }

    override fun onResume() {
        super.onResume()
        if (appEntered) {
            enterApp(force = true)
        }
    }

    override fun onStop() {
        super.onStop()
        // Interruptions are only reported after acceptance, because only then has markStart set
        // the timer used for the duration.
        if (!appEntered && QuizAppState.isUserAgreementAccepted()) {
            reportExitReason()
        }
        if (isFinishing) {
            // Only a finishing splash clears the flag; a stop caused by going to the background
            // keeps the first-open type.
            firstOpenSplash = false
        }
    }

    override fun onDestroy() {
        // Reading these lazy properties here creates any controller that was never used, so its
        // stop method still runs.
        progressController.onDestroy()
        buyChannelLogic.onStop()
        timeoutController.onStop()
        binding = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so back does not close the splash by default; handling is left to
        // nativeAdController.
        nativeAdController.onBackPressed()
    }

    override fun createActivityConfig(): ActivityConfig {
        return ActivityConfigBuilder(this)
    }

    /**
     * These three checks feed both tryEnterHome's readiness test and the reason codes in the
     * reports.
     */
    private fun isInitReady(): Boolean {
        return buyChannelLogic.hasBuyChannelResult
    }

    private fun isAdConfigReady(): Boolean {
        return loadingController.isLoaded()
    }

    private fun isNativeAdReady(): Boolean {
        return nativeAdController.isReady()
    }

    private fun setupAnimation() {
        binding?.animationView?.setAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // A cancel only sets the flag without retrying the home check; the next callback that
            // calls tryEnterHome will see it.
            override fun onAnimationCancel(animation: Animator) {
                val message = "[动画] 设置动画已播放: 动画取消"
                Logger.info(TAG, message)
                animationEnded = true
            }

            override fun onAnimationEnd(animation: Animator) {
                val message = "[动画] 设置动画已播放: 动画结束"
                Logger.info(TAG, message)

                animationEnded = true
                tryEnterHome()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * 超时任务触发后的处理
     */
    private fun onSplashTimeout() {
        // With a buy-channel result, the timeout can finish initialisation through tryEnterHome;
        // without one, only the buy-channel work is cancelled.
        if (buyChannelLogic.hasBuyChannelResult) {
            tryEnterHome()
        } else {
            buyChannelLogic.cancel()
        }
    }

    private fun handleResult(success: Boolean) {
        // Acceptance continues straight into the post-agreement flow; refusal closes the splash.
        if (success) {
            binding?.progressBar?.visibility = View.VISIBLE
            // 执行其他初始化任务
            runPostAgreementFlow()
        } else {
            finish()
        }
    }

    private fun checkEntry() {
        // Ad-config loading starts only after the buy-channel result has arrived.
        loadingController.onStart()
        val accepted = QuizAppState.isUserAgreementAccepted()
        // The post-agreement flow has already run: it started the buy-channel logic whose result
        // calls this. Skipping the agreement goes straight on to the home check.
        if (!accepted && !AbSwitch.shouldSkipAgreement()) {
            // The timeout is restarted while the agreement is shown, and the method returns
            // without a home check; acceptance later goes through handleResult.
            timeoutController.start()
            agreementLogic.showAgreement()
            return
        }
        tryEnterHome()
    }

    /**
     * 用户协议前相关操作
     */
    private fun runPreAgreementFlow() {
        Logger.info(TAG, "[流程] 开始执行'用户协议同意前的流程'")
        val accepted = QuizAppState.isUserAgreementAccepted()
        // Without acceptance the post-agreement flow waits for handleResult; with it, the flow
        // starts right away.
        if (!accepted) {
            agreementLogic.showAgreement()
        } else if (accepted) {
            runPostAgreementFlow()
        } else if (!buyChannelLogic.hasBuyChannelResult) {
            buyChannelLogic.onStart()
            timeoutController.onStart()
        } else {
            agreementLogic.showAgreement()
        }
    }

    /**
     * splash相关处理
     */
    private fun runPostAgreementFlow() {
        Logger.info(TAG, "[流程] 开始执行'用户协议同意后的流程'")

        (QuizAppState.getApplication() as? ApplicationProxy)?.onAgreed()
        // firstLaunch is held in the companion object, so only the first post-agreement run in the
        // process shows the progress bar here.
        val firstEnter = firstLaunch
        firstLaunch = false
        binding?.let {
            it.animationView.start()
            if (firstEnter) {
                it.progressBar.visibility = View.VISIBLE
            }
        }
        // Resets the start time and skipReason before any controller starts, so elapsed seconds
        // and reasons count from this point.
        markStart()
        resultController.onStart()
        buyChannelLogic.onStart()
        progressController.onStart()

        nativeAdController.onStart()
        timeoutController.onStart()
    }

    /**
     * 检查请求是否完成
     */
    private fun tryEnterHome() {
        Logger.info(TAG, "[初始化] 初始化完成")

        // After initialisation has completed once, later callbacks skip every check and only retry
        // entry, for example when an ad closes.
        if (initDone) {
            Logger.warn(TAG, "[初始化] 初始化完成: 已调用过该逻辑, 尝试进入主页")
            enterApp()
            return
        }

        // 当前处于同意用户协议的状态，并且超时任务已触发
        val timeoutReached = timeoutFired && QuizAppState.isUserAgreementAccepted()
        // On timeout after acceptance with no ad ready, the ad controller's timeout handling takes
        // over, and initDone stays false.
        if (timeoutReached && !isNativeAdReady()) {
            Logger.warn(TAG, "[初始化] 初始化完成: 广告初始化超时, 尝试调用广告的超时逻辑")
            nativeAdController.onTimeout()
            return
        }

        // 判断初始化条件
        val isReady = isInitReady() && isAdConfigReady() && isNativeAdReady() && animationEnded

        // The flags are joined without separators, so the log shows a run such as
        // "truefalsetruefalsefalse".
        val message = "[初始化] 初始化完成: " + "当前状态 " +
                "买量[" + isInitReady() +
                "" + isNativeAdReady() +
                "" + isAdConfigReady() +
                "" + animationEnded +
                "" + isReady +
                " | " + timeoutReached +
                "]"

        Logger.debug(TAG, message)

        // Because the initDone check returns early on later calls, reportEntry is sent at most
        // once per instance.
        if (isReady || timeoutReached) {
            initDone = true
            // 打点: 初始化完成时刻
            reportEntry()
        }
        // Called even when not ready; enterApp itself returns while initDone is false.
        enterApp()
    }

    /**
     * Enters main page.
     */
    private fun enterApp(force: Boolean = false) {
        // Prevents a second launch of the next screen; appEntered is set just before launching.
        if (appEntered) {
            Logger.warn(TAG, "[流程] 进入应用: 已调用流程")
            return
        }
        // force skips every gate; otherwise a showing ad, unfinished initialisation or a pending
        // permission request each defer entry until a later callback retries.
        if (force) {
            Logger.warn(TAG, "[流程] 进入应用: 强制进入应用")
        } else if (nativeAdController.isShowing()) {
            Logger.warn(TAG, "[流程] 进入应用: 广告展示中")
            return
        } else if (!initDone) {
            Logger.warn(TAG, "[流程] 进入应用: 初始化未完成")
            return
        } else if (resultController.isRequestingPermission()) {
            Logger.warn(TAG, "[流程] 进入应用: 正在请求权限中")
            return
        }
        timeoutController.start()
        // Fills the bar before leaving so it ends full.
        progressController.updateProgress(100)

        binding?.apply {
            secondSplashContainer.removeAllViews()
            skipView.visibility = View.GONE
        }

        // A non-readable facade, or a forced shop from the A/B switch, routes to ShopActivity;
        // only the non-readable case also unregisters the interrupt receiver.
        val readable = QuizAppState.getFacade().isReadable
        if (!readable) {
            // 注销中断监听
            InterruptOpenAppReceiver.unregisterReceiver(this)
        }
        Logger.info(TAG, "[流程] 开始进入应用")
        appEntered = true
        if (readable && !AbSwitch.isShopForced()) {
            ReadableMainActivity.start(this)
        } else {
            ShopActivity.launch(this)
        }
        // Closing the splash means back from the next screen does not return here.
        finish()
    }

    private fun reportExitReason() {
        var reason = ""
        val duration = getElapsedSeconds()

        // The checks run in priority order: for example, after 10 s with a permission dialog open
        // and an ad showing, the reason is "5". Any duration under 8 s gets an empty reason.
        if (getElapsedSeconds() < 8) {
            reason = ""
        } else if (resultController.isRequestingPermission()) {
            // 权限弹窗
            reason = "5"
        } else if (nativeAdController.isShowing()) {
            // 启动广告中
            reason = "4"
        } else if (!isInitReady()) {
            // 买量未取到
            reason = "1"
        } else if (!isNativeAdReady()) {
            // 启动广告加载失败或还没加载完成
            reason = "2"
        } else if (!isAdConfigReady()) {
            // 配置获取失败或还没获取完成
            reason = "3"
        } else {
            reason = "0"
        }

        val openType = if (firstOpenSplash) {
            "1"
        } else {
            "2"
        }
        // The duration is sent as a whole-second string from getElapsedSeconds.
        AnalyticsEvents.trackLaunchingInterrupt("" + duration, reason, openType)

        Logger.debug(TAG, "" + duration + ", reason = " + reason)
    }

    private fun reportTimeout() {
        val duration = getElapsedSeconds()
        if (getElapsedSeconds() < 8) {
            // The reason is kept in the companion's skipReason so that reportEntry and
            // getReasonOrDefault can read it later.
            skipReason = ""
        } else if (resultController.isRequestingPermission()) {
            // 权限弹窗
            skipReason = "5"
        } else if (nativeAdController.isShowing()) {
            // 启动广告展示中
            skipReason = "4"
        } else if (!isInitReady()) {
            // 买量初始化超时
            skipReason = "1"
        } else if (!isNativeAdReady()) {
            // 原生广告超时未展示
            skipReason = "2"
        } else if (!isAdConfigReady()) {
            // 广告配置未返回或返回失败
            skipReason = "3"
        } else {
            skipReason = "0"
        }
        val openType = if (firstOpenSplash) {
            "1"
        } else {
            "2"
        }
        AnalyticsEvents.trackLaunchingOvertime("" + duration, skipReason, openType)
        Logger.debug(TAG, "超时任务触发 duration = " + duration + ", reason = " + skipReason)
    }

    /**
     * 初始化完成时进行调用.
     */
    private fun reportEntry() {
        val time = getElapsedSeconds()
        val openType = if (firstOpenSplash) {
            "1"
        } else {
            "2"
        }

        var launchType = ""
        if (ScreenUtils.getLaunchCount() > 0) {
            launchType = ""
        }

        // skipReason is empty here unless a timeout report has run since markStart.
        AnalyticsEvents.trackLaunchingShow(time, skipReason, openType, launchType)
        Logger.debug(TAG, "" + time + " reason: " + skipReason)
    }

    private fun requestUserInfo(force: Boolean) {
        // Loads fresh when no user info is held; a forced request reloads and passes the current
        // value along; otherwise nothing happens.
        if (userViewModel().userInfoLiveData.value == null) {
            userViewModel().load(true, null)
        } else if (force) {
            userViewModel().load(true, userViewModel().userInfoLiveData.value)
        }
    }

    private fun observeAgreement() {
        // The counter is local and captured by the observer, so the retry limit applies per
        // activity instance.
        var agreementRequestCount = 0
        userViewModel().resultLiveData.observe(this, Observer<Resource<LoadResult>> { resource ->
            val data = resource.data ?: resource.error
            when (data) {
                is LoadResult.LoadingResult, is LoadResult.SuccessResult -> {
                }
                is LoadResult.FailureResult -> {
                    // Only codes 0 and 1 are retried; for example, the fourth such failure raises
                    // the count to 4 and makes no request.
                    if (data.code == 1 || data.code == 0) {
                        ++agreementRequestCount
                        if (agreementRequestCount <= 3) {
                            // 最多重试 3 次
                            requestUserInfo(true)
                        }
                    }
                }
                is LoadResult.IdleResult -> {
                    // An idle state triggers an unforced request, which loads only when no user
                    // info exists yet.
                    requestUserInfo(false)
                }
            }
        })
    }

    /**
     * As an inner class it reaches the outer activity's nativeAdController; forwarding happens
     * only while activityRef() still returns an object.
     */
    inner class WeakActivityHelper internal constructor(activity: SplashActivity) : ActivityConfigBuilder(activity) {
        fun onExitRequested() {
            if (activityRef().get() != null) {
                nativeAdController.onBackPressed()
            }
        }
    }

    /**
     * Fields here are per-process, so they are shared by every SplashActivity instance.
     */
    companion object Launcher {
        private const val TAG = "SplashActivity"

        /**
         * 最大超时时长.
         */
        private var splashDelayMillis: Long = 8000L
        private var startNanos = 0L
        private var firstLaunch: Boolean = true
        private var skipReason: String = ""

        fun startSplash(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            // NEW_TASK is needed when the context is not an Activity, for example the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun markStart() {
            startNanos = System.nanoTime()
            skipReason = ""
        }

        fun getElapsedSeconds(): Int {
            val delta = System.nanoTime() - startNanos
            // Adding 0.5 before truncating rounds to the nearest second for non-negative values:
            // 7.6 s gives 8 and 7.4 s gives 7, so the 8-second checks already count from 7.5 s.
            return (delta / 1e9f + 0.5f).toInt()
        }

        /**
         * 跳过原因.
         */
        fun getReasonOrDefault(): String {
            // An empty reason, for example before any timeout, is reported as "0".
            return if (skipReason.isEmpty()) {
                "0"
            } else {
                skipReason
            }
        }
    }
}
