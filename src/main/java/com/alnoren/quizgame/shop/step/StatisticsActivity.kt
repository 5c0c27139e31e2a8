/*
 * Shows a summary of every stored step record and a seven-point line chart of the latest ones.
 * onCreate loads all records on the IO dispatcher into steps, then refreshStatistics switches to
 * the UI thread. There it derives the step total, distance, calories, goal days and percentage,
 * formats them into a string resource, colours each figure, fills chartEntries and hands them to
 * the chart. The helper methods all read the shared steps list and give zero results while it is
 * null or empty.
 */
package com.alnoren.quizgame.shop.step

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.alnoren.quizgame.ActivityConfigBuilder
import com.alnoren.quizgame.common.ActivityConfig
import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.data.StepRecordDao
import com.alnoren.quizgame.function.step.model.StepChangeEvent

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import quizgame.app.R

class StatisticsActivity : BaseActivity() {
    /**
     * AppDatabase.database must already be set when the activity is constructed, because the !!
     * throws otherwise.
     */
    private val recordDao: StepRecordDao = AppDatabase.database!!.stepRecordDao

    /**
     * Null until the background load assigns it; every reader treats null like an empty list.
     */
    private var steps: List<StepChangeEvent>? = null

    /**
     * One Entry per chart x position, 0 to 6, filled by setupChart.
     */
    private val chartEntries = ArrayList<Entry>(7)

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, StatisticsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun createActivityConfig(): ActivityConfig {
        val builder = ActivityConfigBuilder(this)
        builder.setEnabled(true)
        return builder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_statistics_layout)
        // The query runs off the main thread, and refreshStatistics posts its view work back
        // through runOnUiThread, so steps is assigned before any view code reads it.
        GlobalScope.launch(Dispatchers.IO) {
            steps = recordDao.getAllRecords()
            refreshStatistics();
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }


    // 格式化日期为 "yyyy年MM月dd日"
    fun formatDate(time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Adds stepCount over all records, so records of 3000 and 5000 give 8000; null or empty gives
     * 0.
     */
    fun getStepSum(): Long {
        var sum: Long = 0
        if (steps != null && steps!!.size > 0) {
            for (record in steps!!) {
                sum += record.stepCount
            }
        }
        return sum
    }

    // 保留两位小数并格式化为公里
    fun formatDistanceKm(steps: Long): String {
        // The metre string from StepFormatUtil must parse as a number. Dividing by 1000 to two
        // places, half up, turns "2345.6" into 2.35.
        var strKm = StepFormatUtil.formatMetres(steps)
        // 除以1000转换为千米
        var km = BigDecimal(strKm.toDouble()).divide(BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP)

        return km.toString() + ""// 四舍五入保留两位小数
    }

    // 将卡路里转换为千卡
    fun formatCalories(steps: Long): String {
        // Same conversion as distance: a calorie string of "12345" becomes 12.345 and rounds half
        // up to "12.35".
        var strCalories = StepFormatUtil.formatCalories(steps)
        return BigDecimal(strCalories.toDouble()).divide(
            BigDecimal(1000),
            2,
            BigDecimal.ROUND_HALF_UP
        ).toString()
    }

    // 计算达标天数
    fun countGoalDays(): Int {
        // Each record counts as one day. With a goal of 6000, records of 5999, 6000 and 8000 give
        // 2, because reaching the goal exactly counts.
        var dailyGoal: Long = StepConfig.getDailyGoal().toLong()
        var totalDays: Int = 0
        if (steps != null && steps!!.size > 0) {
            for (record in steps!!) {
                if (record.stepCount >= dailyGoal) {
                    totalDays++
                }
            }
        }
        return totalDays
    }

    // 计算天数所占百分比
    fun formatPercent(numberOfDays: Int, goalDays: Int): String {
        // The first argument is divided by the second to four places, half up, and "0.00%" then
        // scales by 100, so 2 of 3 gives 0.6667 and "66.67%". A zero divisor returns "0%" with no
        // decimals.
        if (goalDays == 0) return "0%"
        // 计算百分比
        val percentage = BigDecimal(numberOfDays).divide(
            BigDecimal(goalDays),
            4,
            BigDecimal.ROUND_HALF_UP
        ).toDouble()
        // 保留两位小数并格式化为百分比
        return DecimalFormat("0.00%").format(percentage)
    }

    fun refreshStatistics() {
        runOnUiThread {
            val firstRecord = steps?.firstOrNull()
            // Falls back to 1 only when steps is null. An empty list gives 0, and formatPercent
            // then returns "0%".
            val recordCount = steps?.size ?: 1
            val currentSteps = getStepSum()
            val distanceKm = formatDistanceKm(currentSteps)
            val calories = formatCalories(currentSteps)
            val goalDays = countGoalDays()
            // goalDays is the numerator and recordCount the divisor.
            val percent = formatPercent(goalDays, recordCount)
            // Without records the date is today's; otherwise the first record's day.
            val dateStr = if (firstRecord == null) {
                formatDate(ServerTime.helper.getServerTimeMillis())
            } else {
                formatDate(firstRecord.dateTime)
            }
            val spannable =
                SpannableString(getString(R.string.step_record_content, dateStr, recordCount.toString(), currentSteps.toString(), distanceKm.toString(), calories.toString(), goalDays.toString(), percent.toString()))
            var span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            // indexOf returns the first match. Each number after the date is therefore searched
            // together with the character that follows it in the text, such as "步" after the step
            // total, while the span covers only the number's own length. goalDays uses the longer
            // suffix "天，" to narrow its match against the record-count figure.
            var start = spannable.indexOf(dateStr)
            spannable.setSpan(span, start, start + dateStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(recordCount.toString() + "天")
            spannable.setSpan(span, start, start + recordCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(currentSteps.toString() + "步")
            spannable.setSpan(span, start, start + currentSteps.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(distanceKm.toString() + "公")
            spannable.setSpan(span, start, start + distanceKm.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(calories.toString() + "千")
            spannable.setSpan(span, start, start + calories.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(goalDays.toString() + "天，")
            spannable.setSpan(span, start, start + goalDays.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
             span = ForegroundColorSpan(QuizAppState.getContext().getColor(R.color.color_statistical_special))
            start = spannable.indexOf(percent.toString())
            spannable.setSpan(span, start, start + percent.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // setupChart must run first, because it fills chartEntries, which updateChartData
            // wraps into the chart's data on the first call.
            setupChart()
            updateChartData()
            val tvStatistics = findViewById<TextView>(R.id.tv_statistics)
            tvStatistics.setText(spannable)
        }
    }

    private fun setupChart() {
        // 7天数据初始化
        var maxValue = 0L
        // index = size - (i + 1) with x = 6 - i plots the last seven records oldest first.
        // Positions without a record are padded with 0 at the left. With three records, x 0 to 3
        // are zero and records 0, 1 and 2 sit at x 4, 5 and 6.
        for (i in 6 downTo 0) {
            val index = (steps?.size ?: 0) - (i + 1)
            if (index < 0) {
                chartEntries.add(Entry((6 - i).toFloat(), 0f))
            } else {
                val record = steps?.get(index)
                val stepCount = record?.stepCount ?: 0L
                chartEntries.add(Entry((6 - i).toFloat(), stepCount.toFloat()))
                // The largest plotted count is later passed to StepChartHelper.getAxisMaximum to
                // set the top of the left axis.
                if (stepCount > maxValue) maxValue = stepCount
            }
        }

        findViewById<LineChart>(R.id.line_chart_day_view).setBackgroundColor(Color.WHITE)
        // 设置描述文字是否显示
        findViewById<LineChart>(R.id.line_chart_day_view).getDescription().setEnabled(false)
//# 允许点击
        findViewById<LineChart>(R.id.line_chart_day_view).setTouchEnabled(true)
        findViewById<LineChart>(R.id.line_chart_day_view).setDrawGridBackground(false)


//# 这里的markerView 是点击折线点之后，显示的气泡框效果。
        val myMarkerView = MyMarkerView(this);
        // The marker is linked both ways: setChartView gives it the chart, and setMarker makes the
        // chart draw it when a point is highlighted.
        myMarkerView.setChartView(findViewById<LineChart>(R.id.line_chart_day_view));
        findViewById<LineChart>(R.id.line_chart_day_view).setMarker(myMarkerView);

//# enable / disable dragging
        findViewById<LineChart>(R.id.line_chart_day_view).setDragEnabled(false);
//# enable / disable scaling
        findViewById<LineChart>(R.id.line_chart_day_view).setScaleEnabled(false);
        findViewById<LineChart>(R.id.line_chart_day_view).setPinchZoom(true);

        val xAxis: XAxis = findViewById<LineChart>(R.id.line_chart_day_view).getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false)


        val axisValue = IndexAxisValueFormatter()
        // IndexAxisValueFormatter uses each x value as an index into the label array, so x
        // positions 0 to 6 take labels 0 to 6 from StepChartHelper.
        axisValue.setValues(StepChartHelper.getXAxisLabels())
        xAxis.setValueFormatter(axisValue)


        xAxis.setDrawAxisLine(false)
        xAxis.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
        xAxis.setTextSize(10f)


//# 左右两个轴
        val leftAxis: YAxis = findViewById<LineChart>(R.id.line_chart_day_view).getAxisLeft();
        findViewById<LineChart>(R.id.line_chart_day_view).getAxisRight().setEnabled(false);  //右轴不显示


        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setAxisMaximum(StepChartHelper.getAxisMaximum(maxValue))
        leftAxis.setAxisMinimum(0f)
        // Forcing 11 labels spreads them evenly from 0 to the maximum in ten equal steps; a
        // maximum of 10000 gives a label every 1000.
        leftAxis.setLabelCount(11, true)

        leftAxis.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
        leftAxis.setTextSize(10f)
        // Large axis values are shortened with magnitude suffixes, for example 1000 shown as 1k.
        val leftAxisValue = LargeValueFormatter()
        leftAxis.setValueFormatter(leftAxisValue)//左侧Y轴坐标值得格式化

        leftAxis.setGridColor(ContextCompat.getColor(this, R.color.color_999999))
        leftAxis.setDrawLabels(true)
        xAxis.setDrawLabels(true)


        val l: Legend = findViewById<LineChart>(R.id.line_chart_day_view).getLegend()
        l.setEnabled(false)
    }

    private fun updateChartData() {
        // Without a loaded list the chart keeps no data.
        if (steps == null) return
        if (findViewById<LineChart>(R.id.line_chart_day_view).getData() != null) {
            // When the chart already has data, the first data set and the chart are told to
            // recalculate from their current entries instead of building a new LineData.
            val set = findViewById<LineChart>(R.id.line_chart_day_view).getData().getDataSetByIndex(0) as LineDataSet
            set.notifyDataSetChanged()
            findViewById<LineChart>(R.id.line_chart_day_view).getData().notifyDataChanged()
            findViewById<LineChart>(R.id.line_chart_day_view).notifyDataSetChanged()
        } else {
            findViewById<LineChart>(R.id.line_chart_day_view).setData(createLineData(chartEntries))
        }
    }

    private fun createLineData(list: ArrayList<Entry>): LineData {
        // The label is empty; the legend that would show it is disabled in setupChart.
        val dataSet = LineDataSet(list, "")
        // Values are not drawn on the line, so a point's count is shown only through the marker
        // bubble when the point is tapped.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER) // 点之间是圆滑曲线

        dataSet.setColor(ContextCompat.getColor(this, R.color.color_4570FF))
        dataSet.setLineWidth(4f)
        dataSet.setCircleRadius(6f)
        dataSet.setCircleHoleRadius(3f)
        dataSet.setDrawValues(false)

        dataSet.setCircleHoleColor(Color.WHITE)
        dataSet.setCircleColor(ContextCompat.getColor(this, R.color.color_4570FF))

        return LineData(dataSet)
    }


}
