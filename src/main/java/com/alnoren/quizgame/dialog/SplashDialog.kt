/*
 * Shows up to two preloaded splash ads in one full-screen dialog when the user comes back to the
 * app. registerLifecycle tracks started activities. When the last one stops and it is
 * ReadableMainActivity, it records the exit time and starts loading both ads through AdLoader.
 * When ReadableMainActivity later starts from an empty set, recordAppEnter decides
 * intervalElapsed. tryCreateDialog then builds a dialog only if splash is enabled, the interval
 * has elapsed and at least one ad is ready. Inside the dialog, showNextStep advances dialogStep so
 * the first ad, then the second, then dismissal follow in order, skipping any missing ad.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.ad.AdSwitch
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.data.AdData
import com.alnoren.quizgame.common.ad.data.GDTAdData
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.AdLoadConfigBean
import com.alnoren.quizgame.data.AppDataManager
import com.alnoren.quizgame.function.splash.SplashView
import com.alnoren.quizgame.function.user.UserViewModel
import quizgame.app.R

/**
 * 开屏弹窗
 */
class SplashDialog(
    activity: Activity,
    tag: String,
    private val splashAd: AdBean?,
    private val secondSplashAd: AdBean?
) : BaseDialog<SplashDialog>(activity, tag) {
    companion object {
        private const val TAG = "SplashDialog"

        /**
         * Does nothing when user agreement or the ad switch is off. Otherwise it adds the logging
         * observers once and requests both slots; the second request may still be dropped by the
         * AB config in loadSecondSplashAd.
         */
        fun startSplash(activity: Activity) {
            if (!isSplashEnabled()) {
                Logger.info(TAG, "[SplashAd] Failed, Disable")
                return
            }
            registerAdObservers()
            loadSplashAd(activity, false)
            loadSecondSplashAd(activity, false)
        }

        /**
         * Returns null when splash is disabled, intervalElapsed is false, or neither slot holds a
         * valid ad. Otherwise it passes both beans, either of which may be null, and the dialog
         * skips a null one.
         */
        fun tryCreateDialog(activity: Activity, tag: String): SplashDialog? {
            if (!isSplashEnabled() || !intervalElapsed) {
                Logger.info(TAG, "[tryCreateDialog] false, disable")
                return null
            }
            val splashAd = getSplashAdBean()
            val secondSplashAd = getSecondSplashAdBean()
            if (splashAd == null && secondSplashAd == null) {
                Logger.info(TAG, "[tryCreateDialog] false, all ad is null")
                return null
            }
            return SplashDialog(activity, tag, splashAd, secondSplashAd)
        }

        private val userId = AppViewModelProvider.getProvider().get(
            UserViewModel::class.java
        ).userInfoLiveData.value?.userId ?: ""


        /**
         * Shared state written by the lifecycle callbacks and read by tryCreateDialog. Times are
         * System.currentTimeMillis values, and an exitTime of 0 means no exit has been recorded
         * since the main activity was last destroyed.
         */
        var enterTime = 0L
        var exitTime = 0L
        var mainActivityActive = false
        var launchedFromMain = false
        var intervalElapsed = false
        /**
         * When mainActivityActive is set, this entry is treated as not eligible and the flag is
         * cleared, so only that one entry is suppressed.
         */
        fun recordAppEnter() {
            enterTime = System.currentTimeMillis()
            if (mainActivityActive){
                intervalElapsed = false
                mainActivityActive = false
                return
            }

            val gap = 0L
            Logger.warn("splash","interval："+ gap)
            Logger.info("splash", "进入应用时间："+enterTime)
            Logger.info("splash", "时间间隔："+ (enterTime- exitTime) +",设置间隔："+ gap)
            // The entry counts only when an exit was recorded and enterTime - exitTime is strictly
            // greater than gap. For example, exit at 1000 and enter at 1000 gives 0, which is not
            // > 0, so false; enter at 1001 gives true.
            intervalElapsed = if (exitTime == 0L) {
                false
            } else {
                val elapsedFromExit = enterTime - exitTime
                elapsedFromExit > gap
            }
        }


        /**
         * Activities are tracked by hashCode in a set local to this registration. The set is empty
         * when every started activity has been stopped, and that is the signal both for app entry
         * and for app exit below.
         */
        fun registerLifecycle(application: Application){
            val activeActivitySet = HashSet<Int>()
            application.registerActivityLifecycleCallbacks(object :Application.ActivityLifecycleCallbacks{
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                }

                override fun onActivityStarted(activity: Activity) {
                    // Only a start of ReadableMainActivity while no other activity is started
                    // counts as an app entry. Any other start clears intervalElapsed, so moving
                    // between screens inside the app cannot make tryCreateDialog succeed.
                    if (activeActivitySet.isEmpty() && activity.javaClass == ReadableMainActivity::class.java){
                        recordAppEnter()
                        launchedFromMain = true
                    } else  {
                        intervalElapsed = false
                    }
                    activeActivitySet.add(activity.hashCode())
                    Logger.info("splash","所有："+activeActivitySet + " add+"+activity.javaClass)
                }

                override fun onActivityResumed(activity: Activity) {

                }

                override fun onActivityPaused(activity: Activity) {

                }

                override fun onActivityStopped(activity: Activity) {
                    Logger.info("splash","remove+"+activity.javaClass)
                    activeActivitySet.remove(activity.hashCode())
                    // The isFinishing check excludes the main activity closing itself. Only
                    // sending it to the background as the last started activity records exitTime
                    // and preloads ads for the next entry.
                    if (activeActivitySet.isEmpty() && activity.javaClass == ReadableMainActivity::class.java && !activity.isFinishing){
                        exitTime = System.currentTimeMillis()
                        Logger.info("splash","退出应用时间："+exitTime)
                        startSplash(activity)
                    }
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

                }

                // Resetting exitTime to 0 makes the next recordAppEnter yield false, so the first
                // entry after the main activity is destroyed shows no splash.
                override fun onActivityDestroyed(activity: Activity) {
                    if (activity.javaClass == ReadableMainActivity::class.java){
                        exitTime = 0L
                        AppDataManager.onMainActivityDestroyed()
                    }
                }

            })

        }

        /**
         * Guards registerAdObservers so each observer is added with observeForever only once. The
         * observers only log, and nothing in this class removes them.
         */
        private var observersRegistered = false
        private val SplashAdLoadObserver =
            Observer<Resource<AdLoadState>> { resource ->
                resource.data?.apply {
                    when (this) {
                        is AdLoadState.Success -> {
                            Logger.info(TAG, "[SplashAd] AdLoadEvent.OnAdLoadSuccess")
                        }
                        is AdLoadState.Failure -> {
                            Logger.info(TAG, "[SplashAd] AdLoadEvent.OnAdLoadFail")
                        }
                    }
                }
            }
        private val SecondSplashAdLoadObserver =
            Observer<Resource<AdLoadState>> { resource ->
                resource.data?.apply {
                    when (this) {
                        is AdLoadState.Success -> {
                            Logger.info(TAG, "[SplashAd][2] AdLoadEvent.OnAdLoadSuccess")
                        }
                        is AdLoadState.Failure -> {
                            Logger.info(TAG, "[SplashAd][2] AdLoadEvent.OnAdLoadFail")
                        }
                    }
                }
            }

        private fun registerAdObservers() {
            if (!observersRegistered) {
                observersRegistered = true
                // 25：开屏广告位，26：第二开屏广告位
                AdLoader.getAdLiveData(25).observeForever(
                    SplashAdLoadObserver
                )
                AdLoader.getAdLiveData(26)
                    .observeForever(SecondSplashAdLoadObserver)
            }
        }

        /**
         * The width is the full screen width, or 80% of it when isLargeSupport is true; for
         * example, a 1080-pixel screen gives 864. Both calls in this class pass false. The
         * container is a new FrameLayout created for this load.
         */
        private fun loadSplashAd(activity: Activity, isLargeSupport: Boolean) {
            val adWidth =
                (ScreenUtils.getScreenWidth() * (if (isLargeSupport) 0.8f else 1f)).toInt()
            Logger.info(TAG, "[SplashAd] Start Load")
            AdLoader.loadAd(activity, 25) {
                it.setContainer(FrameLayout(activity))
                it.setWidth(adWidth)
            }
        }

        /**
         * Sizes the ad the same way as loadSplashAd, but only loads when the AB config reports
         * enabled.
         */
        private fun loadSecondSplashAd(activity: Activity, isLargeSupport: Boolean) {
            if (!isSecondAdAbEnabled()) {
                Logger.info(TAG, "[SplashAd][2] Failed, AB Disable")
                return
            }

            val adWidth =
                (ScreenUtils.getScreenWidth() * (if (isLargeSupport) 0.8f else 1f)).toInt()
            Logger.info(TAG, "[SplashAd][2] Start Load")
            AdLoader.loadAd(activity, 26) {
                it.setContainer(FrameLayout(activity))
                it.setWidth(adWidth)
            }
        }

        /**
         * Returns the cached ad for the slot only when the ad switch is on and isValidAd accepts
         * it. This check runs at dialog creation, so a switch turned off after loading still hides
         * the ad.
         */
        private fun getSplashAdBean(): AdBean? {
            if (!AdSwitch.isSwitchOn()) {
                Log.d(TAG, "getSplashAdBean: 分层配置：ad_splash_switch不为1，不加载广告");
                return null
            }
            return AdLoader.getAd(25)?.takeIf {
                isValidAd(it)
            }
        }

        private fun getSecondSplashAdBean(): AdBean? {
            if (!AdSwitch.isSwitchOn()) {
                Log.d(TAG, "getSplashAdBean: 分层配置：ad_splash_switch不为1，不加载广告");
                return null
            }
            return AdLoader.getAd(26)?.takeIf {
                isValidAd(
                    it
                )
            }
        }

        /**
         * Needs both user agreement and the ad switch. Either one being false blocks loading and
         * dialog creation.
         */
        private fun isSplashEnabled(): Boolean {
            return QuizAppState.getFacade().isAgreed()
                    && AdSwitch.isSwitchOn()
        }

        /**
         * The cast assumes the config bean for this id is an AdLoadConfigBean; any other type
         * throws ClassCastException.
         */
        private fun isSecondAdAbEnabled(): Boolean {
            // 1161：广告加载配置
            val config = ConfigManager.getInstance().getConfigBean(
                1161, false
            ) as AdLoadConfigBean
            return config.isAbEnabled()
        }

        /**
         * A null bean or null data counts as invalid. GDTAdData is rejected by throwing
         * IllegalStateException instead of returning false, so the exception leaves
         * tryCreateDialog.
         */
        private fun isValidAd(adBean: AdBean?): Boolean {
            val data: AdData = adBean?.data ?: return false
            if (data is GDTAdData) {
                throw IllegalStateException("不支持广点通开屏")
            }
            return true
        }
    }

    /**
     * currentAd holds the ad last passed to a SplashView. dialogStep counts calls to showNextStep:
     * 1 while the first view is in use, 2 for the second, and 3 once dismiss has been requested.
     */
    private var currentAd: AdBean? = null
    private var dialogStep = 0

    init {
        setContentView(R.layout.dialog_splash)

        Logger.info(TAG, "[init] show splashAd       : ${splashAd != null}")
        Logger.info(TAG, "[init] show secondSplashAd : ${secondSplashAd != null}")
    }

    override fun canDismissOnBack(): Boolean {
        return true
    }

    override fun isFullScreen() = true

    /**
     * Both SplashView finish callbacks and onDialogDismissed lead into showNextStep. The last call
     * here starts the sequence from step 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SplashView>(R.id.splash_view).apply {
            setOnDialogFinish {
                this@SplashDialog.showNextStep()
            }
        }
        findViewById<SplashView>(R.id.second_splash_view).apply {
            setOnDialogFinish {
                this@SplashDialog.showNextStep()
            }
        }
        showNextStep()
    }

    /**
     * If this runs after the step-2 dismiss, dialogStep is already 3, so the else branch returns
     * and nothing more happens.
     */
    override fun onDialogDismissed() {
        super.onDialogDismissed()
        showNextStep()
    }

    /**
     * Back is passed to the SplashView of the current step. super.onBackPressed is not called, so
     * the default back handling does not run here.
     */
    override fun onBackPressed() {
        when (dialogStep) {
            1 -> {
                findViewById<SplashView>(R.id.splash_view).handleBack()
            }
            2 -> {
                findViewById<SplashView>(R.id.second_splash_view).handleBack()
            }
        }
    }

    private fun showNextStep() {
        // dialogStep is post-incremented, so this when sees the old value and the later when sees
        // the new one. For example, step 0 selects splashAd and leaves dialogStep at 1, which the
        // second when maps to splash_view.
        val usingAdBean = when (dialogStep++) {
            0 -> {
                splashAd
            }
            1 -> {
                secondSplashAd
            }
            2 -> {
                Logger.info(TAG, "dialog dismiss")
                dismiss()
                return
            }
            else -> {
                return
            }
        }
        // 当前步骤没有广告时直接进入下一步
        if (usingAdBean == null) {
            // For example, with splashAd null, step 0 yields null and the recursive call reads 1
            // and picks secondSplashAd. If that is null too, the next call reaches 2 and
            // dismisses.
            showNextStep()
            return
        }

        when (dialogStep) {
            1 -> {
                Logger.info(TAG, "[SplashAd] show Ad")
                findViewById<SplashView>(R.id.splash_view).showAd(activity, usingAdBean)
            }
            2 -> {
                Logger.info(TAG, "[SplashAd][2] show Ad")
                findViewById<SplashView>(R.id.second_splash_view).showAd(activity, usingAdBean)
            }
            else -> {
            }
        }
        currentAd = usingAdBean
    }

}
