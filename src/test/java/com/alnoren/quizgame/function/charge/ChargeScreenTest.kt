/*
 * Runs the charge tab of ReadableMainActivity against the test server. A sticky battery broadcast
 * sets the level, and power broadcasts switch the charging animation on and off. The rule button
 * opens StepRuleDialog, and the reward button moves on to the idiom tab. Before the activity
 * starts, the global bonus, the user info and the floating envelope prefs are set, so the reward
 * button finds no envelope due. The server stops in finally, so a failed assertion still frees it
 * for the next test.
 */
package com.alnoren.quizgame.function.charge

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.closeAfterFetch
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.dialog.StepRuleDialog
import com.alnoren.quizgame.function.idiom.IdiomFragment
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.userViewModel
import com.alnoren.quizgame.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class ChargeScreenTest {

    @Test
    fun chargeTabFollowsTheBatteryAndItsButtonsWork() {
        val server = startGameServer()
        try {
            val app = RuntimeEnvironment.getApplication()
            @Suppress("DEPRECATION")
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100))
            AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].universalBonus.value =
                UniversalBonusResponseBean.BonusDTO()
            userViewModel().userInfoLiveData.value = null
            // Each of the four floating envelopes is stamped with the current server time, so none
            // is due when the reward button is tapped.
            for (i in 0..3) PrefManager.getInstance().put("key_float_envelope_time_$i", ServerTime.helper.getServerTimeMillis())
            val screen = Robolectric.buildActivity(ReadableMainActivity::class.java).setup()
            val activity = screen.get()
            activity.findViewById<View>(R.id.tab_charge).performClick()
            // Gives null when the view is missing or has no text, so waitFor keeps polling instead
            // of throwing.
            val text = { id: Int -> activity.findViewById<TextView?>(id)?.text?.toString() }
            val chargeAnim = { activity.findViewById<View>(R.id.lv_charge_anim).visibility }
            waitFor("the battery level") { text(R.id.tv_battery_big) == "30%" }
            // Not charging: the animation is hidden but keeps its space.
            assertEquals(View.INVISIBLE, chargeAnim())

            app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
            waitFor("charging") { chargeAnim() == View.VISIBLE }
            // While charging, the level moves to the small label and the big one is removed from
            // the layout.
            assertEquals("当前电量30%", text(R.id.tv_battery_small))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_battery_big).visibility)
            app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
            // After the disconnect the animation is hidden again.
            waitFor("not charging") { chargeAnim() == View.INVISIBLE }

            activity.findViewById<View>(R.id.tv_rule).performClick()
            // The latest dialog must be a StepRuleDialog and must be showing.
            assertTrue(ShadowDialog.getLatestDialog() is StepRuleDialog && ShadowDialog.getLatestDialog().isShowing)
            ShadowDialog.getLatestDialog().dismiss()

            // no floating envelope is due, the idiom has stamina: the idiom tab is next
            activity.findViewById<View>(R.id.tv_reward).performClick()
            waitFor("the idiom tab") {
                activity.supportFragmentManager.findFragmentById(R.id.main_container) is IdiomFragment
            }
            screen.closeAfterFetch()
        } finally {
            server.stop()
        }
    }
}
