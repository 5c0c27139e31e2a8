/*
 * Shows the coin balance, its cash value and the day's remaining videos, with the withdraw options
 * in a three-column grid. The balance text refreshes whenever the current user's coin info emits,
 * and the grid rebinds whenever the option list changes. A withdraw click runs the selected option
 * through fixed-order checks and opens the dialog of the first step not met.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.FatTigerConfig
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawHelper
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.statistic.AnalyticsEvents
import quizgame.app.R
import quizgame.app.databinding.DialogWithdrawBinding

/**
 * 提现弹窗: the balance in coins and cash, the withdraw options, and the steps before a withdrawal:
 * enough coins (else CoinLimitDialog), the day's videos (else VideoTaskDialog), then an Alipay
 * account (BindAliPayDialog).
 */
class WithdrawDialog(activity: Activity, tag: String, private val entrance: String) :
    BaseDialog<WithdrawDialog>(activity, tag) {

    private val binding: DialogWithdrawBinding
    private val userViewModel by lazy { AppViewModelProvider.getProvider()[UserViewModel::class.java] }
    private val withdrawViewModel by lazy { AppViewModelProvider.getProvider()[WithdrawViewModel::class.java] }
    /**
     * Index into the option list; the first option stays selected until the user taps another.
     */
    private var selected = 0

    /** Videos to watch in a day before a withdrawal (config 1175). */
    private val videoTarget get() = (ConfigManager.getInstance().getConfigBean(1175) as FatTigerConfig).withdrawAdTimes

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_withdraw, null, false)
        binding.setWithdrawListener(WithdrawListener())
        // Lets the bound layout's LiveData follow this dialog's lifecycle.
        binding.lifecycleOwner = this
        setContentView(binding.root)
    }

    override fun canDismissOnBack() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        binding.recyclerView.adapter = ItemAdapter()
        // The selection survives list changes; if the list shrinks below it, withdraw finds no
        // item and does nothing.
        withdrawViewModel.withdrawItems.observe(this) {
            binding.recyclerView.adapter?.notifyDataSetChanged()
        }
        // Each user emitted adds an observer on that user's coin info. Its handler ignores the
        // value and reads the balance from WithdrawHelper.
        userViewModel.userInfoLiveData.observe(this) { user ->
            user?.coinInfoLiveData?.observe(this) { showBalance() }
        }
        // Fills the texts at once instead of waiting for the first emission.
        showBalance()
    }

    override fun onShow() {
        super.onShow()
        AnalyticsEvents.trackWithdrawShow(WithdrawHelper.coinBalance().toString(), entrance)
    }

    private fun showBalance() {
        val coins = WithdrawHelper.coinBalance()
        binding.tvGold.text = coins.toString()
        binding.tvGoldConvert.text = context.getString(R.string.withdraw_cash_convert, withdrawViewModel.formatCash(coins))
        // Clamped at zero: with 5 videos required and 7 watched the text shows 0, not -2.
        binding.tvTodayRemainWatchTimes.text = context.getString(R.string.withdraw_remain_watch_times,
            (videoTarget - WithdrawHelper.currentCount()).coerceAtLeast(0))
    }

    private fun withdraw() {
        // Returns silently while the list is unloaded or the selection is out of range.
        val item = withdrawViewModel.withdrawItems.value?.getOrNull(selected) ?: return
        AnalyticsEvents.trackWithdrawClick(selected, entrance, "1", item.coinAmount)
        // Coins are checked before videos, so 500 coins against a 1000-coin option opens the coin
        // dialog even with all videos watched. Alipay binding comes only when both checks pass.
        when {
            WithdrawHelper.coinBalance() < item.coinAmount -> CoinLimitDialog(activity, tag, entrance).show()
            WithdrawHelper.currentCount() < videoTarget -> VideoTaskDialog(activity, tag, entrance, videoTarget).show()
            else -> BindAliPayDialog(activity, tag)
                .setButton(context.getString(R.string.bind_alipay)) { it.dismiss() }
                .setCancelListener { it.dismiss() }
                .show()
        }
    }

    /** The clicks of the four bound views. */
    inner class WithdrawListener {
        fun onActionButtonClick() = withdraw()

        /**
         * Opens the video task directly, whatever today's count.
         */
        fun onLottieButtonClick() = VideoTaskDialog(activity, tag, entrance, videoTarget).show()

        fun onFirstActionClick() = dismiss()

        fun onSecondActionClick() = dismiss()
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Zero before the list loads, so onBindViewHolder runs only once the list is set.
         */
        override fun getItemCount() = withdrawViewModel.withdrawItems.value?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.sw_40dp))
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = withdrawViewModel.withdrawItems.value!![position]
            (holder.itemView as TextView).apply {
                text = context.getString(R.string.withdraw_cash, item.cashAmount.toString())
                setBackgroundResource(if (position == selected) R.drawable.dialog_btn_bg else R.drawable.task_button_disabled)
                setOnClickListener {
                    // adapterPosition is read at click time because the holder may have been
                    // rebound since; the full rebind then moves the highlight.
                    selected = holder.adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
    }
}
