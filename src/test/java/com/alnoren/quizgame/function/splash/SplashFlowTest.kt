/*
 * Runs SplashActivity through its start paths: consent for a new user, closing on two cancels, the
 * forced shop, the skip-agreement switch, and the wait for an unknown buy channel. setUp grants
 * the phone-state permission and resets three switches in PrefManager, and each test sets the
 * agreement flag itself. launch builds and records the splash so tearDown can destroy it.
 * nextScreen advances the clock in 100 ms steps until the splash is finishing or the time runs
 * out, then returns the intent it started.
 */
package com.alnoren.quizgame.function.splash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import android.widget.TextView
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.shop.ShopActivity
import com.cs.statistic.StatisticsManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {

    @Before
    fun setUp() {
        // the phone-state permission the splash asks for after consent: the user allowed it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Each test starts with the shop not forced, no buy channel and the agreement not skipped;
        // tests that need other values put them after this.
        PrefManager.getInstance().put("key_ab_shop_forced", false).put("key_buy_channel", null).put("key_ab_skip_agreement", false)
    }

    private val launched = mutableListOf<ActivityController<SplashActivity>>()

    /** A splash left alive would go on reacting in the next test. */
    @After
    fun tearDown() = launched.forEach { it.pause().stop().destroy() }

    private fun launch(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().also { launched += it }.get()
        // Drains the looper so work posted during start-up has run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        return splash
    }

    /** Runs the splash for up to [millis] of clock time and returns the screen it handed on to. */
    private fun nextScreen(splash: Activity, millis: Long): Intent? {
        var left = millis
        // The short real sleep gives other threads time to post results for the next idle to run;
        // the loop stops as soon as the splash is finishing.
        while (left > 0 && !splash.isFinishing) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
            left -= 100
        }
        // Null if the splash started nothing, which the cancel and timeout tests rely on.
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun newUserAgreesAndEntersTheGameWithinTheTimeoutAndIsNotAskedAgain() {
        QuizAppState.setUserAgreementAccepted(false)
        Seq103OperationStatistic.setEnabled(false) // a fresh start: no records handed over before consent
        PrefManager.getInstance().put("key_is_first_track_event", null) // nor a first ThinkingData report
        // Only launch records added after this point count, matched by the launching_start event
        // in their data.
        val earlier = StatisticsManager.lastRecords().toSet()
        fun launchRecords() = StatisticsManager.lastRecords().filter { it !in earlier && it.data.contains("||launching_start||") }
        val app = RuntimeEnvironment.getApplication()
        // New-device events are counted before the launch, so the test can tell that exactly one
        // is added by this run.
        val ta = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(app, app.getString(R.string.ta_app_id), app.getString(R.string.ta_url)))
        val newDevices = ta.lastEvents().count { it.name == "new_device" }
        val splash = launch()
        // Before consent the tips view shows, and neither a launch record nor a new-device event
        // has gone out.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.fl_tips).visibility)
        assertTrue(launchRecords().isEmpty())
        assertEquals(newDevices, ta.lastEvents().count { it.name == "new_device" })
        splash.findViewById<TextView>(R.id.tv_tips_continue).performClick()
        val end = System.currentTimeMillis() + 5000
        // Polls real time for up to 5 s until the launch record appears.
        while (launchRecords().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(103, launchRecords().single().module)
        // a fresh install sets ThinkingData up once the user has agreed
        assertEquals(newDevices + 1, ta.lastEvents().count { it.name == "new_device" })
        // The pro_id user property must equal the product id integer resource, as text.
        assertEquals(app.resources.getInteger(R.integer.diff_config_statistic_19_product_id).toString(), ta.userProperties().optString("pro_id"))
        assertEquals(ReadableMainActivity::class.java.name, nextScreen(splash, 7900)?.component?.className)

        // A second launch after consent has no fl_tips view at all, so findViewById returns null.
        assertNull(launch().findViewById<View?>(R.id.fl_tips))
    }

    @Test
    fun cancelTwiceClosesTheApp() {
        QuizAppState.setUserAgreementAccepted(false)
        val splash = launch()
        val cancel = splash.findViewById<TextView>(R.id.tv_tips_cancel)
        cancel.performClick()
        // The second cancel finishes the splash without starting another screen.
        cancel.performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun shopForcedOpensTheShop() {
        QuizAppState.setUserAgreementAccepted(true)
        PrefManager.getInstance().put("key_ab_shop_forced", true)
        assertEquals(ShopActivity::class.java.name, nextScreen(launch(), 7900)?.component?.className)
    }

    @Test
    fun theSkipAgreementSwitchRunsTheStartFlowOnce() {
        QuizAppState.setUserAgreementAccepted(true)
        PrefManager.getInstance().put("key_ab_skip_agreement", true)
        assertEquals(ReadableMainActivity::class.java.name, nextScreen(launch(), 7900)?.component?.className)
        // The start-flow log line must appear exactly once under the SplashActivity tag.
        assertEquals(1, ShadowLog.getLogsForTag("SplashActivity").count { it.msg.contains("用户协议同意后的流程") })
        PrefManager.getInstance().put("key_ab_skip_agreement", false)
    }

    @Test
    fun unknownBuyChannelEntersOnceTheTimeoutGivesUp() {
        QuizAppState.setUserAgreementAccepted(true)
        PrefManager.getInstance().put("key_buy_channel", "")
        val createdAt = SystemClock.uptimeMillis()
        val splash = launch() // its start-up may run the clock on (animation, configs): the 8 s count from here
        // The first window ends 7.5 s after creation, less the clock the launch already used, and
        // nothing may have started by then; the next 4 s pass the 8 s mark, after which the main
        // screen opens.
        assertNull(nextScreen(splash, 7500 - (SystemClock.uptimeMillis() - createdAt)))
        assertEquals(ReadableMainActivity::class.java.name, nextScreen(splash, 4000)?.component?.className)
    }
}
