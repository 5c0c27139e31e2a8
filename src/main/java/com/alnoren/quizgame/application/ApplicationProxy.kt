/*
 * The Application. onCreate installs QuizAppState with a QuizAppFacade, records the
 * key_need_init_ta_sdk flag once, and starts the ad manager and the splash lifecycle hooks. Set-up
 * that needs the user's consent waits for onAgreed. isReady is true only in the process whose name
 * equals the package name. QuizAppFacade answers the shared code's questions about the name,
 * channel, debug mode, dialogs and switches.
 */
package com.alnoren.quizgame.application

import android.app.ActivityManager
import android.app.Application
import android.os.Process
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.IApplication
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.abtest.AbTests
import com.alnoren.quizgame.common.ad.AdSdkConfig
import com.alnoren.quizgame.common.ad.manager.AdManager
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.statistic.ThinkingAnalyticsProxy
import com.alnoren.quizgame.common.util.AppUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.dialog.CanWithdrawDialog
import com.alnoren.quizgame.dialog.CoinRewardDialog
import com.alnoren.quizgame.dialog.SplashDialog
import quizgame.app.BuildConfig
import quizgame.app.R
import kotlin.reflect.KClass

class ApplicationProxy : Application(), IApplication {

    /**
     * Lazy and cached: compares this process's name with the package name; it is false when the
     * process list is null or lacks this pid.
     */
    private val mainProcess by lazy {
        val pid = Process.myPid()
        (getSystemService(ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.firstOrNull { it.pid == pid }?.processName == packageName
    }

    override fun onCreate() {
        super.onCreate()
        // Runs first, so code that runs afterwards can reach the application and the facade
        // through QuizAppState.
        QuizAppState.init(this, QuizAppFacade(this))
        // 新安装的用户初始化数数；1.1.2版本及之前升级的用户不初始化
        if (!PrefManager.getInstance().contains("key_need_init_ta_sdk")) {
            val info = packageManager.getPackageInfo(packageName, 0)
            // The install and update times are equal only for an app that has never been updated,
            // so a fresh install stores true and an upgraded one stores false.
            PrefManager.getInstance().put("key_need_init_ta_sdk", info.firstInstallTime == info.lastUpdateTime).apply()
        }
        AdManager.instance.init(this)
        SplashDialog.registerLifecycle(this)
    }

    /**
     * Delegates to the lazy value, so the process lookup runs only on the first call.
     */
    override fun isReady() = mainProcess

    /** Runs the set-up that waits for the user's consent. */
    fun onAgreed() {
        Seq103OperationStatistic.setEnabled(true)
        Seq103OperationStatistic.flushPendingCache()
        ConfigManager.getInstance().loadAllConfigs(this)
        ThinkingAnalyticsProxy.init(this)
    }
}

/** The app's values behind QuizAppState.getFacade(). */
class QuizAppFacade(private val app: Application) : AppFacade {

    override fun getAppName(): String = app.getString(R.string.app_name)

    override fun getChannel(): String = AppUtils.getChannel(app)

    override fun isDebugMode() = BuildConfig.DEBUG

    override fun isPrivacyEnabled() = true

    /**
     * Only these two dialog classes are given to the shared code.
     */
    override fun getDialogTypes() = arrayOf<KClass<out BaseDialog<*>>>(CanWithdrawDialog::class, CoinRewardDialog::class)

    override fun isAdEnabled() = AdSdkConfig.isAdEnabled()

    override val isReadable = true

    /**
     * Asks QuizAppState on each call, so acceptance given after startup is seen.
     */
    override fun isAgreed() = QuizAppState.isUserAgreementAccepted()

    /**
     * Reads the AB pref on each call; it is true when the key is missing.
     */
    override fun isSwitchOn() = AbTests.AbSwitch.isSwitchOn()
}
