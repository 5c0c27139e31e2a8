/*
 * Checks the step statistics screen against records written straight into AppDatabase: the summary
 * sentence, the seven-day line chart and the marker label. Before each test the static instance is
 * cleared by reflection and the quiz_db file is deleted. After each test the database is closed
 * and the instance cleared again, so no test sees another test's rows or an open handle. Days are
 * counted back from the start of today on the server clock. open() idles the main looper until the
 * summary text has been filled in.
 */
package com.alnoren.quizgame.shop

import android.widget.TextView
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.function.step.model.StepChangeEvent
import com.alnoren.quizgame.shop.step.MyMarkerView
import com.alnoren.quizgame.shop.step.StatisticsActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class ShopStatisticsTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private val day = 24 * 3600_000L
    private val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())

    // AppDatabase keeps one instance per process; each test starts from a new quiz_db file.
    private fun resetDatabase() {
        // Setting the static field to null makes the next access build a new database.
        // isAccessible lets the test write the field whatever its visibility.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Before fun setUp() { resetDatabase(); RuntimeEnvironment.getApplication().deleteDatabase("quiz_db") }

    @After fun tearDown() { AppDatabase.database!!.close(); resetDatabase() }

    private fun open(): StatisticsActivity {
        val activity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        shopWaitUntil { activity.findViewById<TextView>(R.id.tv_statistics).text.isNotEmpty() }
        return activity
    }

    private fun StatisticsActivity.summary() = findViewById<TextView>(R.id.tv_statistics).text.toString()

    private fun StatisticsActivity.chart() =
        findViewById<LineChart>(R.id.line_chart_day_view).data.getDataSetByIndex(0).entries.map { it.y }

    private fun date(time: Long) = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(time)

    @Test
    fun storedStepsShowAsSummaryAndTheLastSevenDaysChart() {
        // The insert runs on the IO dispatcher and blocks until it is done, so the rows exist
        // before the activity reads them.
        runBlocking(Dispatchers.IO) {
            listOf(today - 2 * day to 3000L, today - day to 6000L, today to 8000L).forEach { (time, steps) ->
                AppDatabase.database!!.stepRecordDao.insert(StepChangeEvent().apply { dateTime = time; stepCount = steps })
            }
        }
        val activity = open()
        // Three days give 3000 + 6000 + 8000 = 17000 steps. Two of the three days meet the goal,
        // so the rate is 2/3 = 66.67%. The start date is the day of the earliest record.
        assertEquals(
            "自${date(today - 2 * day)}起，您共记录了3天的步数，累计17000步，约11.90公里，消耗680.00千卡；其中达标2天，达标率66.67%",
            activity.summary()
        )
        // The chart has seven points, oldest first with today last, and the four days without
        // records are 0.
        assertEquals(listOf(0f, 0f, 0f, 0f, 3000f, 6000f, 8000f), activity.chart())
    }

    @Test
    fun noStepsShowZerosFromToday() {
        // With no rows the start date is today, every figure is zero, and the rate prints as 0%
        // with no decimals.
        val activity = open()
        assertEquals(
            "自${date(today)}起，您共记录了0天的步数，累计0步，约0.00公里，消耗0.00千卡；其中达标0天，达标率0%",
            activity.summary()
        )
        assertEquals(List(7) { 0f }, activity.chart())
    }

    @Test
    fun markerShowsTheTappedStepCount() {
        val marker = MyMarkerView(RuntimeEnvironment.getApplication())
        // The marker shows the y value with thousands grouping, so 12345 becomes 12,345. The x
        // value and the null highlight do not affect the text.
        marker.refreshContent(Entry(3f, 12345f), null)
        assertEquals("12,345", (marker.findCachedView(R.id.tv_content) as TextView).text.toString())
    }
}
