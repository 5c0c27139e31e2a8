/*
 * Runs one red-packet rain round on screen: a two-second loading bar, a three-step ready
 * countdown, then a timed rain where tapped packets add coins and a bomb pauses play. Two
 * Runnables, readyTicker and gameTicker, repost themselves every second on the main thread and
 * share countDownMillis and readyCount with resetGame. When time runs out, the bonus dialog leads
 * to the add-coin dialog, which charges one play through RedPacketRainManager and either closes
 * the screen or starts again. The remaining-plays LiveData can switch the screen to a no-plays
 * panel at any time.
 */
package com.alnoren.quizgame.function.redpacketrain

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ActivityConfigBuilder
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.common.ActivityConfig
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.RpRainBombDialog
import com.alnoren.quizgame.dialog.RpRainBonusDialog
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.livedata.cancelProgressAnimation
import com.alnoren.quizgame.livedata.postRunnableDelayed
import com.alnoren.quizgame.livedata.removeFromMain
import quizgame.app.R
import kotlin.math.max

class RedPacketRainActivity: BaseAppActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RedPacketRainActivity::class.java))
        }
    }

    private var readyCount = 3

    /**
     * Milliseconds left in the round, set from getRainDuration in onCreate and resetGame and
     * lowered by 1000 on each gameTicker run.
     */
    private var countDownMillis = 0L

    /**
     * Each run takes one second off and shows the whole seconds left, clamped at 0 by max. With
     * 2500 ms the runs give 1500 and show 1, then 500 and show 0, then -500, which still shows 0
     * and settles the round by pausing the rain and opening the bonus dialog. Otherwise the ticker
     * posts itself again.
     */
    private val gameTicker = Runnable {
        countDownMillis -= 1000
        findViewById<TextView>(R.id.tv_count_down).text = getString(R.string.game_count_down_symbol,
            max(0, (countDownMillis / 1000).toInt()))

        if (countDownMillis <= 0) {
            //结算
            findViewById<RedPacketRainView>(R.id.rp_rain).pause()
            showBonusDialog()
        } else {
            scheduleGameTick()
        }
    }

    /**
     * Counts the ready overlay down from 3. The first run shows the two image, the second shows
     * the one image, and the third hides the overlay, writes the full duration to the label, and
     * starts the game ticker and the rain. Runs are one second apart, so play begins about three
     * seconds after the first post.
     */
    private var readyTicker = Runnable {
        readyCount--
        if (readyCount == 0) {
            findViewById<ConstraintLayout>(R.id.cl_rp_ready).visibility = View.GONE
            findViewById<TextView>(R.id.tv_count_down).text = getString(R.string.game_count_down_symbol,
                (countDownMillis / 1000).toInt())
            scheduleGameTick()
            findViewById<RedPacketRainView>(R.id.rp_rain).start()
            AnalyticsEvents.trackGameStart()
        } else {
            val rscResId = when(readyCount) {
                1 -> R.drawable.rp_rain_ready_one
                2 -> R.drawable.rp_rain_ready_two
                else -> R.drawable.rp_rain_ready_three
            }
            findViewById<ImageView>(R.id.iv_number).setImageResource(rscResId)
            scheduleReadyTick()
        }
    }

    private var adapter: RedPacketAdapter? = null

    /**
     * Coins collected in the current round, passed to the bonus reward calculation and cleared by
     * resetGame.
     */
    private var coinCount = 0

    override fun createActivityConfig(): ActivityConfig {
        return ActivityConfigBuilder(this).apply {
            setFullScreen(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_rain)
        AnalyticsEvents.trackReadyShow()

        // countDownMillis is set inside the apply block before submitData, so the adapter and
        // gameTicker start from the same duration.
        val adapter = RedPacketAdapter().apply {
            val redPackets = RedPacketRainManager.createRedPackets()
            countDownMillis = RedPacketRainManager.getRainDuration()
            submitData(redPackets, countDownMillis)
        }
        this.adapter = adapter

        findViewById<RedPacketRainView>(R.id.rp_rain).setAdapter(adapter)
        adapter.setCallback(object : RedPacketAdapter.OnRedPacketCallback {
            override fun onRedPacketClicked(amount: Int) {
                coinCount += amount
                findViewById<TextView>(R.id.tv_coin).text = coinCount.toString()
                AnalyticsEvents.trackAwardHit()
            }

            override fun onBombClicked() {
                // Removing the pending tick freezes countDownMillis while the bomb dialog is open;
                // confirming the dialog posts a fresh tick.
                removeFromMain(gameTicker)
                findViewById<RedPacketRainView>(R.id.rp_rain).pause()
                showBombDialog()
            }
        })

        findViewById<ImageView>(R.id.iv_rain_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_no_times_btn).setOnClickListener {
            finish()
            AnalyticsEvents.trackRainPopupClick(6)
        }

        val loadingProgressBar = findViewById<ProgressBar>(R.id.progress_rp_loading)
        // The ready countdown starts only from the end of this animation, not directly from
        // onCreate.
        startLoadingAnimation(2000, loadingProgressBar)

        // Shows 0 until readyTicker writes the real duration.
        findViewById<TextView>(R.id.tv_count_down).text = getString(R.string.game_count_down_symbol,
            0)

        // LiveData delivers the current count once the activity is started and again on each
        // change, so the no-plays panel can appear during loading or after a round.
        RedPacketRainManager.remainRpRainTimes.observe(this, Observer {
            showNoTimes(it)
        })
    }

    private fun startLoadingAnimation(durationMillis: Long, progressBar: ProgressBar) {
        // The max and the animation target both equal the duration in milliseconds, so the bar
        // gains one unit per millisecond.
        progressBar.max = durationMillis.toInt()
        progressBar.progress = 0

        // 创建进度动画
        val animator = ObjectAnimator.ofInt(progressBar, "progress", 0, durationMillis.toInt())
        animator.duration = durationMillis

        // 设置动画监听器
        var isCanceled = false
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (!isCanceled) {
                    findViewById<ConstraintLayout>(R.id.cl_rp_ready).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_rp_loading).visibility = View.GONE
                    scheduleReadyTick()
                    AnalyticsEvents.trackCountdownShow()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                isCanceled = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        // 开始动画
        animator.start()

        // 将动画保存到进度条的tag中
        progressBar.tag = animator
    }

    private fun scheduleReadyTick() {
        postRunnableDelayed(1000, readyTicker)
    }

    private fun scheduleGameTick() {
        postRunnableDelayed(1000, gameTicker)
    }

    override fun onStop() {
        super.onStop()
        // Pending tickers and the loading bar (whose end starts the ready ticker) are dropped once
        // finishing, so they never update the views of a closed activity.
        if (isFinishing) {
            findViewById<ProgressBar>(R.id.progress_rp_loading).cancelProgressAnimation(false)
            removeFromMain(readyTicker)
            removeFromMain(gameTicker)
        }
    }

    private fun showBombDialog() {
        // No dialog is built once the activity is finishing.
        if (isFinishing) {
            return
        }
        RpRainBombDialog(this, getPageTag())
            .setDismissCallback { _, confirm ->
                if (confirm) {
                    // Reposting the tick resumes the countdown from the frozen countDownMillis one
                    // second after the bomb dialog is confirmed.
                    scheduleGameTick()
                    findViewById<RedPacketRainView>(R.id.rp_rain).resume()
                } else {
                    finish()
                }
            }
            .show()
    }

    private fun showBonusDialog() {
        if (isFinishing) {
            return
        }
        RpRainBonusDialog(this, getPageTag())
            .setRewardCallback {
                // The dialog's reward value and this round's coinCount go to getCoinAmount on
                // config bean 1171, and the result is the amount the add-coin dialog shows.
                val coinAmount = (ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean).getCoinAmount(it, coinCount)
                showAddCoinDialog(coinAmount)
            }
            .setDismissCallback { _, confirm ->
                if (!confirm) {
                    // Dismissing without confirming starts another round at once.
                    resetGame()
                }
            }
            .show()
    }

    private fun showAddCoinDialog(addCoin: Int) {
        if (isFinishing) {
            return
        }
        // consumeTimes runs before the remaining count is read, so hasTimes uses the value as it
        // stands after this call; a null value counts as 0.
        RedPacketRainManager.consumeTimes()
        val hasTimes = (RedPacketRainManager.remainRpRainTimes.value ?: 0) > 0
        AddCoinDialog(this, getPageTag(), addCoin, 8, true, AddCoinListener(), hasTimes)
            .setDismissCallback { _, confirm ->
                if (!confirm) {
                    resetGame()
                } else {
                    finish()
                }
            }.show()
    }

    private fun resetGame() {
        // Restores the state the first round began with: zero coins, readyCount 3, and the ready
        // overlay showing its three image.
        coinCount = 0
        readyCount = 3
        findViewById<TextView>(R.id.tv_coin).text = coinCount.toString()
        findViewById<ConstraintLayout>(R.id.cl_rp_ready).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_number).setImageResource(R.drawable.rp_rain_ready_three)
        // With no plays left, the no-plays panel is shown and nothing is scheduled, so the ready
        // overlay stays behind it untouched.
        if ((RedPacketRainManager.remainRpRainTimes.value ?: 0) <= 0) {
            findViewById<ConstraintLayout>(R.id.cl_no_times).visibility = View.VISIBLE
            return
        }
        // The ready tick fires one second later, after the new packets and duration below are
        // already in place.
        scheduleReadyTick()
        val redPackets = RedPacketRainManager.createRedPackets()
        countDownMillis = RedPacketRainManager.getRainDuration()
        adapter?.submitData(redPackets, countDownMillis)
        findViewById<RedPacketRainView>(R.id.rp_rain).reset()
    }

    private fun showNoTimes(it: Int) {
        // At zero or below, the loading animation is cancelled first so its end cannot start the
        // ready countdown behind the no-plays panel, and then the loading views are hidden.
        if (it <= 0) {
            findViewById<ProgressBar>(R.id.progress_rp_loading).cancelProgressAnimation(false)
            findViewById<ImageView>(R.id.iv_loading_env).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_rp_loading_tips).visibility = View.GONE
            findViewById<View>(R.id.v_progress_bg).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_rp_loading).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_no_times).visibility = View.VISIBLE
            AnalyticsEvents.trackRainPopupShow(5)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_no_times).visibility = View.GONE
        }
    }
}
