/*
 * Drives the question tab of ShopActivity and checks how answers are marked and counted, how next
 * moves through the questions, and that progress kept in PrefManager carries over to a new
 * activity. Each test first writes a saved position and counts into preferences. It then opens a
 * shop, clicks the second tab and waits until the question text has arrived from work on other
 * threads. Every tap is followed by idling the main looper, so that toasts and view changes posted
 * by the click have run before the asserts.
 */
package com.alnoren.quizgame.shop

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.shop.answer.QuestionFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class ShopQuestionTest {

    @Before
    fun battery() = shopBattery(80)

    /**
     * Position is the 1-based number of the question shown, so 1 gives the title 第1题. Count is the
     * number of answers counted and right is the number of correct ones.
     */
    private fun progress(position: Int, count: Int, right: Int) {
        PrefManager.getInstance().put("key_shop_answer_position", position)
            .put("key_shop_answer_count", count).put("key_shop_answer_right", right)
    }

    /**
     * The text check uses a nullable lookup because tv_question may not exist until the fragment
     * is attached, and a lookup that is not nullable would throw while polling.
     */
    private fun openQuestionTab(): ShopActivity {
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        activity.findViewById<LinearLayout>(R.id.container_shop_tab).getChildAt(1).performClick()
        shopWaitUntil { activity.findViewById<TextView?>(R.id.tv_question)?.text?.isNotEmpty() == true }
        return activity
    }

    private fun ShopActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ShopActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Without this idle, the toast, the icons and the stats set by the click would not yet be
        // visible to the caller.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the answer count, the right count and the rate, in that order.
     */
    private fun ShopActivity.stats() = listOf(text(R.id.tv_answer_count), text(R.id.tv_right_count), text(R.id.tv_rate))

    @Test
    fun answersAreMarkedAndCountedNextMovesOnAndProgressSurvivesARestart() {
        progress(1, 0, 0)
        val activity = openQuestionTab()
        assertEquals("第1题", activity.text(R.id.tv_title))
        assertEquals("标准大气压下，水的沸点是多少摄氏度？", activity.text(R.id.tv_question))

        // Answer one is the correct one for question 1. The right toast, the icon and the
        // explanation appear, and the stats become 1 of 1, shown as 100% with no decimals.
        activity.tap(R.id.layout_answer_one)
        assertEquals("恭喜答对！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_answer_icon_one).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_rule).visibility)
        assertEquals(listOf("1", "1", "100%"), activity.stats())
        // A second tap on an answered question leaves the stats as they were, because only the
        // first answer counts.
        activity.tap(R.id.layout_answer_two)
        assertEquals(listOf("1", "1", "100%"), activity.stats())

        // Next moves on only after an answer: it shows question 2 with the explanation hidden, and
        // a second press before answering shows a toast and stays on question 2.
        activity.tap(R.id.iv_next)
        assertEquals("第2题", activity.text(R.id.tv_title))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_rule).visibility)
        activity.tap(R.id.iv_next)
        assertEquals("答完题目才能切换下一题哦", ShadowToast.getTextOfLatestToast())
        assertEquals("第2题", activity.text(R.id.tv_title))

        activity.tap(R.id.layout_answer_one)
        assertEquals("很遗憾，答错了", ShadowToast.getTextOfLatestToast())
        assertEquals("这句诗出自李白的《静夜思》。", activity.text(R.id.tv_rule))
        // 1 right out of 2 gives 50.00%, printed with two decimals, while the earlier 1 of 1
        // printed as 100%.
        assertEquals(listOf("2", "1", "50.00%"), activity.stats())

        // A new activity reads the saved position, which already points past the answered question
        // 2, so it opens on question 3 with the same stats.
        val restarted = openQuestionTab()
        assertEquals("第3题", restarted.text(R.id.tv_title))
        assertEquals(listOf("2", "1", "50.00%"), restarted.stats())
    }

    @Test
    fun afterTheLastQuestionNextStaysAndAnswersNoLongerCount() {
        // Starting values are question 6, with 5 answered and 3 right. A right answer there gives
        // 6 answered and 4 right, and 4/6 prints as 66.67%.
        progress(6, 5, 3)
        val activity = openQuestionTab()
        assertEquals("第6题", activity.text(R.id.tv_title))
        activity.tap(R.id.layout_answer_two)
        assertEquals(listOf("6", "4", "66.67%"), activity.stats())

        activity.tap(R.id.iv_next)
        assertEquals("恭喜你已经答完所有题目~", ShadowToast.getTextOfLatestToast())
        assertEquals("第6题", activity.text(R.id.tv_title))

        // The last question stays current when the tab is opened again, and answering it a second
        // time adds nothing to the stats.
        val again = openQuestionTab()
        assertEquals("第6题", again.text(R.id.tv_title))
        again.tap(R.id.layout_answer_two)
        assertEquals(listOf("6", "4", "66.67%"), again.stats())
    }

    @Test
    fun aTabClosedWhileItsQuestionsLoadTakesThemQuietly() {
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        activity.findViewById<LinearLayout>(R.id.container_shop_tab).getChildAt(1).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<QuestionFragment>().single()
        // Polls up to 200 times, 10 ms apart, until the fragment's list holds all 6 questions.
        repeat(200) { if (tab.questions.size < 6) Thread.sleep(10) }
        Thread.sleep(100) // the read questions go to the main thread
        // The test passes if removing the tab after its questions were handed over, and then
        // running the looper, throws nothing.
        activity.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
