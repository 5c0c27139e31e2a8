/*
 * Runs a single lottery spin over eight item views taken from the inflated layout. A click on
 * either spin button takes the next ticket from LevelLotteryManager and draws a prize from
 * LotterySetting. A target cell is then chosen by the kind of prize, and a Runnable on a
 * main-thread Handler moves the highlight one cell per tick, slowing down, until it stops on that
 * cell. At the stop the prize is applied to the ticket (non-cash prizes are also credited through
 * LotteryManager) and the result callback is invoked.
 */
package com.alnoren.quizgame.function.lottery

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.IdRes
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.lottery.LotterySetting.Item
import com.alnoren.quizgame.statistic.AnalyticsEvents
import quizgame.app.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * 闯关页抽奖的弹窗
 */
class LotteryView : FrameLayout {

    companion object {
        /**
         * Kept in the companion object, so every LotteryView instance shares this one Handler.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var lotteryResult: Item? = null
    /**
     * Number of highlight moves still to make; it is never negative because setAnimatorCount
     * clamps it at 0.
     */
    private var remainingSteps: Int = 0
    private var resultCallback: ((item: Item) -> Unit)? = null

    fun setResultBack(result: (item: Item) -> Unit) {
        resultCallback = result
    }

    private var prizeTickets: List<LotteryTicket> = ArrayList()
    private var prefs = PrefManager.getInstance()
    private val timeFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
    private val moneyFormat = DecimalFormat().apply {
        maximumFractionDigits = 2
        minimumFractionDigits = 0
    }
    private var selectedIndex = -1
    private var targetIndex = -1
    private val itemViews = mutableListOf<View>()
    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private fun setAnimatorCount(count: Int) {
        remainingSteps = count.coerceAtLeast(0)
    }

    private fun refreshTickets() {
        // 仅检查奖券列表，结果未使用
        prizeTickets.isNullOrEmpty()
    }

    private val cleanupTask = object : Runnable {
        override fun run() {
            refreshTickets()
        }
    }

    init {
        // itemViews and viewCache are declared above this block, so they are already initialised
        // when initViews uses them.
        initViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainHandler.removeCallbacks(cleanupTask)
    }

    fun findCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that returned null is stored as null and looked up again on the next call.
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.video_lottery_layout, this, true)

        // The order of these adds sets the cell indices 0 to 7 that targetIndex and nextIndexOf
        // use.
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_1)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_2)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_3)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_4)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_5)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_6)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_7)!!)
        itemViews.add(findCachedView(R.id.guess_dialog_level_lottery_item_8)!!)

        findCachedView(R.id.guess_v_btn)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                onSpinClick()
            }
        })

        findCachedView(R.id.guess_v_lottie_btn)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                onSpinClick()
            }
        })
    }

    private var started: Boolean = false


    private var spinning: Boolean = false

    private fun onSpinClick() {
        // started is cleared only when no result could be drawn, so each view allows at most one
        // draw.
        if (started) return

        LotteryManager.release()

        AnalyticsEvents.trackMoneyTaskClick("9")

        val ticket = LevelLotteryManager.getNextLuckDraw()
        // With no ticket nothing happens and started stays false, so a later click can try again.
        if (ticket != null) {
            prizeTickets = listOf(ticket)
            requestResult()
        }
    }

    private fun requestResult() {
        started = true
        val result = LotterySetting.drawItem(LotterySetting.LotteryType.LevelTaskType)
        if (result == null) {
            started = false
            showToast("无法获取抽奖配置")
            return
        }
        lotteryResult = result

        // A cash-out prize lands on cell 2 or 6 and any other prize on cell 0 or 4, each of the
        // two chosen with even odds.
        targetIndex = if (result.isCashOut) {
            if ((0..1).random() == 0) {
                2
            } else {
                6
            }
        } else {
            if ((0..1).random() == 0) {
                0
            } else {
                4
            }
        }
        startAnimation()
    }

    private fun startAnimation() {
        val itemCount = itemViews.size
        // With 8 cells this is a random count from 16 to 24 moves.
        setAnimatorCount((itemCount * 2..itemCount * 3).random())

        // The start cell is moved back by steps mod 8 so the last move ends on the target: with 19
        // steps and target 2, the offset is 3, -1 becomes 7, and (7 + 19) % 8 = 2.
        val initialOffset = remainingSteps % itemCount
        var alignedIndex = targetIndex - initialOffset
        if (alignedIndex < 0) {
            alignedIndex += itemCount
        }
        selectedIndex = alignedIndex
        mainHandler.post(spinTask)
    }

    private inner class SpinTask : Runnable {
        override fun run() {
            // A run with no steps left stops the spin and settles the result instead of moving.
            if (remainingSteps == 0) {
                spinning = false
                lotteryResult?.let {
                    showResult(it)
                } ?: showToast("抽奖发生异常")
                return
            }
            spinning = true
            advanceSelection()
            // The delay is chosen before the count goes down, so the gaps grow near the end: 150
            // ms at first, then 400 ms and 500 ms before the final run shows the result.
            mainHandler.postDelayed(this, getSpinDelay())
            setAnimatorCount(remainingSteps - 1)
        }

        private fun advanceSelection() {
            val previous = selectedIndex
            selectedIndex = nextIndexOf(selectedIndex)
            // Both cells are repainted so that only the new one keeps the selected background.
            updateItemBackground(previous)
            updateItemBackground(selectedIndex)
        }

        private fun getSpinDelay(): Long {
            return when (remainingSteps) {
                1 -> 500L
                2 -> 400L
                in 3..4 -> 300L
                in 5..6 -> 200L
                else -> 150L
            }
        }
    }

    private val spinTask = SpinTask()

    private fun nextIndexOf(current: Int): Int {
        // After the last cell it wraps to 0: 7 goes to 0, and -1 also goes to 0.
        return if (current in 0 until itemViews.size - 1) current + 1 else 0
    }

    private fun updateItemBackground(position: Int) {
        // Out-of-range positions are skipped, such as the -1 a first move can pass as the previous
        // cell.
        itemViews.getOrNull(position)?.let {
            if (selectedIndex == position) {
                it.setBackgroundResource(R.drawable.guess_bg_level_lottery_dialog_item_select)
            } else {
                it.setBackgroundResource(R.drawable.guess_bg_level_lottery_dialog_item_unselect)
            }
        }
    }

    private fun showResult(item: Item) {
        Logger.debug("Lottery_Level", "抽奖结果--是否为提现:${item.isCashOut}")
        // Holds the single ticket that onSpinClick stored before the draw, read as pool[0] below.
        val pool = prizeTickets
        if (item.isCashOut) {
            // A cash-out result is reported only if the first ticket accepts the amount. The other
            // branch ignores the result of tryWithdraw and credits value truncated to an Int.
            val ticketAdded = pool[0].addAmount(item.value)
            if (!ticketAdded) {
                showToast("抽奖发生异常")
                return
            }
            resultCallback?.invoke(item)
        } else {
            pool[0].tryWithdraw()
            LotteryManager.cashIn(item.value.toInt(), false)
            resultCallback?.invoke(item)
        }
    }

    private fun showToast(message: String, showLong: Boolean = true) {
        // Both callers use the default, so the toasts are shown for the long duration.
        Toast.makeText(context, message, if (showLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

}
