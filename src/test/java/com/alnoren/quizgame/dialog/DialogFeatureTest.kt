/*
 * Checks two feature dialogs. The step rule dialog fills its rule lines from the counts it is
 * given and colours the limit. The three-meals dialog, with the server clock moved by at(), grants
 * the open breakfast pack at once and the early lunch pack after a rewarded video.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.threemeals.MealPackManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DialogFeatureTest {

    @Test
    fun stepRuleFillsTheRulesHighlightsTheCountsAndCloses() {
        // Rule 2 shows the 1000 passed in, with a single coloured span covering exactly that
        // number.
        val dialog = StepRuleDialog(dialogHost(), "step", 600, 1000).apply { show() }
        val rule2 = dialog.findViewById<TextView>(R.id.tv_rule_content_2).text as Spanned
        assertEquals("2. 每个红包最高可得1000金币", rule2.toString())
        val span = rule2.getSpans(0, rule2.length, ForegroundColorSpan::class.java).single()
        assertEquals("1000", rule2.substring(rule2.getSpanStart(span), rule2.getSpanEnd(span)))
        assertEquals("3. 看视频拆红包，最高可得100金币", dialog.findViewById<TextView>(R.id.tv_rule_content_3).text.toString())
        dialog.click(R.id.tv_rule_config)
        assertFalse(dialog.isShowing)
    }

    /** The server clock at [hour] today. */
    private fun at(hour: Int) = ServerTime.helper.syncServerTime(Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 30)
    }.timeInMillis)

    @Test
    fun threeMealsGrantsTheOpenPackAtOnceAndAnEarlyOneAfterTheVideo() {
        adsEnabled(true)
        // Puts the server clock at 7:30 today. The test then expects breakfast in state 3 and
        // lunch in state 1, with one pack unreceived.
        at(7)
        val host = dialogHost()
        val dialog = ThreeMealsDialog(host, "charge", "u1", "1").apply { show() }
        idle()
        // Destructuring takes the first two packs in list order, breakfast then lunch.
        val (breakfast, lunch) = MealPackManager.getPacks()
        assertEquals(3, breakfast.stateData.value)
        assertEquals(1, lunch.stateData.value)
        assertEquals(1, MealPackManager.unreceivedCount.value)

        // The breakfast pack is granted at once: its state drops to 0 and an AddCoinDialog for 100
        // coins becomes the latest dialog.
        dialog.findViewById<android.view.View>(R.id.item_breakfast).findViewById<TextView>(R.id.btn_action).performClick()
        assertEquals(0, breakfast.stateData.value)
        val coins = latestDialog() as AddCoinDialog
        assertTrue(coins.isShowing)
        assertEquals("恭喜获得100金币", coins.findViewById<TextView>(R.id.tv_add_content).text.toString())

        dialog.findViewById<android.view.View>(R.id.item_lunch).findViewById<TextView>(R.id.btn_action).performClick()
        // Lunch first plays the rewarded placeholder. After SHOW_MILLIS, the pack reaches state 0
        // and a new dialog replaces the breakfast coin dialog as the latest.
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(0, lunch.stateData.value)
        assertTrue(latestDialog() !== coins)
    }
}
