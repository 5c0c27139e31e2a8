/*
 * Drives the whole step tab of ReadableMainActivity against the server from startGameServer, with
 * ads on. Before the activity starts, the test clears taken envelopes, marks today's full-screen
 * envelope and all four floating envelopes as just handled, and registers a step counter sensor
 * for the screen to use. After the day's sign-in dialog is dismissed, sensor events walk 700 steps
 * and the reward button opens the envelope whose video pays 300 coins. Then three buttons each
 * open their dialog, and with nothing pending the reward button opens the idiom game. Every step
 * waits for asynchronous work through idle and waitFor.
 */
package com.alnoren.quizgame.function.step

import adstandin.AdPlaceholder
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.balance
import com.alnoren.quizgame.closeAfterFetch
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.dialog.FloatEnvelopeDialog
import com.alnoren.quizgame.dialog.NewSignInDialog
import com.alnoren.quizgame.dialog.StepRuleDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.dialog.WithdrawDialog
import com.alnoren.quizgame.dialog.adsEnabled
import com.alnoren.quizgame.dialog.click
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.dialog.latestDialog
import com.alnoren.quizgame.function.idiom.IdiomFragment
import com.alnoren.quizgame.function.step.sensor.StepHelper
import com.alnoren.quizgame.function.step.view.StepEnvelopeView
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.userViewModel
import com.alnoren.quizgame.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class StepScreenTest {

    @Test fun theStepTabCountsStepsPaysItsEnvelopeLeadsToAGameAndOpensItsDialogs() {
        val server = startGameServer()
        adsEnabled(true)
        stepClearEnvelopes()
        val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
        // no full-screen envelope, no floating envelope due
        val prefs = PrefManager.getInstance().put("key_full_screen_envelope_day", today)
        // Recent timestamps in slots 0 to 3 mean no floating envelope is due yet.
        for (i in 0..3) prefs.put("key_float_envelope_time_$i", System.currentTimeMillis())
        prefs.putInt(IdiomFragment.KEY_STAMINA, 1)
        // The last counter reading is cleared; the first walk's result is taken as start, and only
        // differences from it are asserted.
        prefs.put("key_step_last_counter", null)
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // The sensor is added before the activity is built, so it is present when the screen looks
        // for a step counter.
        sensors.addSensor(counter)
        val main = Robolectric.buildActivity(ReadableMainActivity::class.java)
        val activity = main.setup().get()
        activity.findViewById<View>(R.id.tab_step).performClick()
        idle()
        val view = activity.supportFragmentManager.fragments.filterIsInstance<StepFragment>().single().requireView()
        // Both the user's balance and the sign-in dialog must appear; dismissing the dialog leaves
        // latestDialog free for the dialogs opened later.
        waitFor("the user and the day's sign-in") { userViewModel().balance() != null && latestDialog() is NewSignInDialog }
        latestDialog()!!.dismiss()

        val steps = StepHelper.getStepLiveData()
        // Sensor handling posts its result later, so walk waits until the LiveData holds a
        // different object, not merely an equal one.
        fun walk(to: Float) {
            val before = steps.value
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(floatArrayOf(to)).build())
            waitFor("the sensor") { steps.value !== before }
        }
        walk(1000f)
        val start = steps.value!!.stepCount
        walk(1700f)
        // 1700 - 1000 adds 700 steps, past the 600 an envelope needs, so the envelope view turns
        // enabled.
        assertEquals("${start + 700}", view.findViewById<TextView>(R.id.tv_step_count).text)
        assertTrue(view.findViewById<StepEnvelopeView>(R.id.sev).isEnable())

        // the reward button opens the pending envelope; its video pays the 300 coins
        view.findViewById<View>(R.id.iv_step_reward).performClick()
        idle()
        val envelope = latestDialog() as FloatEnvelopeDialog
        envelope.click(R.id.iv_btn_open)
        idle()
        // Runs the clock past AdPlaceholder.SHOW_MILLIS so the video ends and its reward is paid.
        idle(AdPlaceholder.SHOW_MILLIS)
        waitFor("envelope coins") { userViewModel().balance() == 300 }
        // The envelope that was just taken is no longer enabled.
        assertFalse(view.findViewById<StepEnvelopeView>(R.id.sev).isEnable())

        for ((id, dialog) in listOf(R.id.ll_step_reward_rule to StepRuleDialog::class,
                R.id.btn_btn_three_meals to ThreeMealsDialog::class, R.id.layout_top_coin to WithdrawDialog::class)) {
            view.findViewById<View>(id).performClick()
            idle()
            // Each click must show a dialog of exactly the paired class.
            assertTrue(dialog.isInstance(latestDialog()) && latestDialog()!!.isShowing)
            latestDialog()!!.dismiss()
        }

        // nothing pending: the reward button moves on to the idiom game
        view.findViewById<View>(R.id.iv_step_reward).performClick()
        idle()
        // Exactly one IdiomFragment was added.
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<IdiomFragment>().size)
        main.closeAfterFetch()
        server.stop()
    }
}
