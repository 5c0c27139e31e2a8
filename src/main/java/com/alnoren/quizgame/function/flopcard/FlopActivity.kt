/*
 * Hosts the card-flip screen. It starts FlopView's shake sequence, binds the auto-open switch to
 * FlopCardManager, and passes each remaining-flop count to both a label and FlopView. When
 * FlopView reports a finished flip, it shows a reward dialog whose result may chain a second
 * dialog. Closing either dialog without a direct reward asks FlopView to flip another random card,
 * which only happens when auto-open is on.
 */
package com.alnoren.quizgame.function.flopcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ActivityConfigBuilder
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.common.ActivityConfig
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import quizgame.app.R

class FlopActivity : BaseAppActivity() {

    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    override fun createActivityConfig(): ActivityConfig {
        val config = ActivityConfigBuilder(this)
        config.setFullScreen(true)
        return config
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flop)
        AnalyticsEvents.trackDrawShow()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // This posts the first shake step to the main handler, so it runs after onCreate returns
        // and after the finish callback below is set.
        findViewById<FlopView>(R.id.flop_view).start()

        findViewById<FlopView>(R.id.flop_view).setFlopFinish {
            showRewardDialog()
        }

        // 设置开关状态并监听变化
        val switch = findViewById<SwitchCompat>(R.id.switch_auto_open)
        // The switch is checked before the listener is attached, so this assignment is not written
        // back into FlopCardManager.
        switch.isChecked = FlopCardManager.isAutoOpenFlop
        switch.setOnCheckedChangeListener(AutoOpenSwitchListener)

        // 观察剩余红包数量变化
        FlopCardManager.remainingFlops.observe(this, Observer {
            val tvRemain = findViewById<TextView>(R.id.tv_remain_red_packet)
            tvRemain.text = getString(R.string.remain_red_packet, it)
            val flopView = findViewById<FlopView>(R.id.flop_view)
            // A count of 9 or more resets the board once every card is flipped; a smaller count
            // trims or persists the saved card states.
            flopView.setFlopState(it)
        })
    }

    private fun showRewardDialog() {
        if (isFinishing) return
        // The same count is the first dialog's amount and an input to the follow-up amount.
        val rewardCount = FlopCardManager.getRandomFlopCount()

        AddCoinDialog(
            this,
            getPageTag(),
            rewardCount,
            6,
            true,
            CoinDialogListener()
        ).setResultCallback {
            // The first dialog's result and the first count give the follow-up amount; the fetched
            // config must be a CoinConfigBean, or the cast throws ClassCastException.
            val coinConfigBean = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
            val eventId = 7
            AddCoinDialog(
                this,
                getPageTag(),
                coinConfigBean.getCoinAmount(it, rewardCount),
                eventId,
                true,
                DoubleRewardListener()
            ).setDismissCallback { _, isDirectlyReward ->
                if (!isDirectlyReward) {
                    // A dismiss without a direct reward chains to the next automatic flip;
                    // flipRandomItem returns at once when auto-open is off.
                    findViewById<FlopView>(R.id.flop_view).flipRandomItem()
                }
            }.show()
        }.setDismissCallback { _, isDirectlyReward ->
            if (!isDirectlyReward) {
                findViewById<FlopView>(R.id.flop_view).flipRandomItem()
            }
        }.show()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FlopActivity::class.java))
        }
    }
}
