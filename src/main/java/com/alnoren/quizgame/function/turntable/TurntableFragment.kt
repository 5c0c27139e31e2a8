/*
 * Runs a lucky-turntable screen whose state comes from the app-wide GlobalPropertyViewModel, whose
 * universalBonus LiveData supplies the crowd-specific config that is wrapped into a TurntableData.
 * Each config emission rebuilds the click handlers and redraws the spin counters, the four
 * treasure boxes and the progress bar. A spin picks an outcome band from a 0..99 random number,
 * animates the wheel to that index and, once the spin work runs, shows a red-envelope dialog, a
 * coin dialog or a rewarded ad. Treasure boxes unlock as the spin count passes thresholds; their
 * opened flags persist in PrefManager under one key per box number. Rewarded ads for boxes and
 * extra spins share currentPosition and boxAdObserver, while the gift outcome uses a separate slot
 * and observer. bindControls, updateTreasureViews and the dialog builders dereference config with
 * !!, so they rely on a config having already arrived.
 */
package com.alnoren.quizgame.function.turntable

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cs.bd.commerce.util.e_2
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.TurntableEnvelopeDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.livedata.showToastResource
import com.alnoren.quizgame.view.LoadingView
import quizgame.app.R
import quizgame.app.databinding.FragmentTurntableBinding

class TurntableFragment : BaseAppFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * instance.
     */
    private val viewModel: TurntableViewModel by lazy {
        ViewModelProvider(this).get(TurntableViewModel::class.java)
    }

    /**
     * Obtained from AppViewModelProvider instead of this fragment's own store, so the same
     * instance can be reached outside this screen.
     */
    private val globalViewModelLazy: GlobalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    companion object {

    }

    /**
     * Stays null until the first universalBonus emission that carries a crowd config; every path
     * using config!! depends on that having happened.
     */
    private var config: TurntableViewModel.TurntableData? = null
    /**
     * Assigned in onViewCreated; touching it before then throws the lateinit exception.
     */
    private lateinit var binding: FragmentTurntableBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the binding is created from the resulting
        // view in onViewCreated.
        return inflater.inflate(R.layout.fragment_turntable, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be bound before the observer below, because the observer callback writes to binding
        // through bindControls and updateTreasureViews.
        binding = FragmentTurntableBinding.bind(view)
        // 初始化 刷新状态
        globalViewModelLazy.universalBonus.observe(viewLifecycleOwner) {
            e_2.d("TurntableFragment","customizeConfig : ${it.customizeConfig}")
            val luckyTurntableConfigBean = it.luckyTurntableConfigs
            // When either the turntable config or its crowd config is missing, the emission is
            // ignored and the previous config and views stay in place.
            if (luckyTurntableConfigBean != null) {
                val configByCrowd = luckyTurntableConfigBean?.getConfigByCrowd()
                if (configByCrowd != null) {
                    // Each qualifying emission replaces config with a new TurntableData;
                    // bindControls then sets every click listener again, and since
                    // setOnClickListener replaces the previous one, the handlers capture the
                    // newest data object.
                    config = TurntableViewModel.TurntableData(configByCrowd)
                    e_2.d("TurntableFragment","数据 $config")
                    bindControls()
                    updateTreasureViews()
                }
            }
        }
    }

    // 当前要开启的宝箱序号（1-4），0 表示没有
    private var selectedTreasure = 0

    /**
     * Holds the ad slot (53 or 54) last requested through loadAdAtPosition; boxAdObserver and
     * playBoxAd read it later to filter load results and to choose the reward.
     */
    private var currentPosition: Int = 0

    /**
     * Wires the power button, the four treasure boxes and the start button to the current config,
     * then refreshes the views. The local data is the config at bind time, so the listeners keep
     * working on that object until the next rebind.
     */
    private fun bindControls() {
        val data = config!!
        binding.tvAddNum.text = this.resources.getString(R.string.turntable_add_times, data.addTimes)
        // updateTreasureViews, called at the end of this method, sets tvRewardNum again with the
        // turntable_remaining_times string, so that is the text left on screen.
        binding.tvRewardNum.text = this.resources.getString(R.string.turntable_add_times, data.rewardTimes)

        // The power button only requests a rewarded ad while rewardTimes is positive; the extra
        // spins are granted later in playBoxAd once the reward is verified.
        binding.btnPower.setOnClickListener {
            Seq103OperationStatistic.uploadData(operationCode = "turntable_power_click")
            if (data.rewardTimes > 0) {
                // 54：转盘加次数激励广告位
                loadAdAtPosition(54)
            } else {
                Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_power_result")
                showToastResource(R.string.turntable_no_times_tip)
            }
        }

        // A statistic is uploaded on every box click, but the ad is requested only when the box is
        // selected (its threshold reached, per updateTreasureViews) and its opened flag is still
        // false. selectedTreasure is set before the ad so revealTreasure knows which box to open.
        val onBoxClick: (View, Int) -> Unit = { view, index ->
            Seq103OperationStatistic.uploadData(entrance = "$index", operationCode = "turntable_box_click")
            if (view.isSelected && !PrefManager.getInstance().getBoolean(
                    "key_turntable_lottery_treasure_opened_$index",
                    false
                )
            ) {
                selectedTreasure = index
                // 53：宝箱激励广告位
                loadAdAtPosition(53)
            }
        }
        // Box numbers 1 to 4 here must match the suffixes of the PrefManager keys read in
        // updateTreasureViews and written in revealTreasure.
        binding.ivTreasure1.setOnClickListener { onBoxClick(it, 1) }
        binding.ivTreasure2.setOnClickListener { onBoxClick(it, 2) }
        binding.ivTreasure3.setOnClickListener { onBoxClick(it, 3) }
        binding.ivTreasure4.setOnClickListener { onBoxClick(it, 4) }
        binding.btnStart.setOnClickListener {
            Seq103OperationStatistic.uploadData(operationCode = "turntable_click")
            // The remaining count is checked here but only reduced in the spin work below.
            if (data.remainingTimes > 0) {
                binding.clickView.visibility = View.VISIBLE

                // 0 to 99, 100 outcomes. With coinProbability 30 and giftProbability 20, 0..29
                // lands on coin, 30..49 on gift and 50..99 on the red envelope.
                val random = (Math.random() * 100).toInt()
                e_2.d(
                    "TurntableFragment",
                    "  随机数${random}  金币范围 <= ${data.coinProbability} 礼包范围 <= ${data.coinProbability + data.giftProbability} 红包<= 100"
                )
                // i is the wheel index passed to spinToIndex: the coin band gives 2, the gift band
                // 1 and anything else 0. Example: coinProbability 30, giftProbability 20, random
                // 42 is not below 30 but is below 50, so i = 1. If the two probabilities add up to
                // 100 or more, index 0 is never chosen.
                val i = when {
                    random < data.coinProbability -> 2
                    random < data.coinProbability + data.giftProbability -> 1
                    else -> 0
                }
                // The trailing lambda handed to spinToIndex hides clickView, takes one spin off
                // the data and then branches on the same i that chose the wheel position, so the
                // reward always matches the index spun to.
                binding.turntableView.spinToIndex(i) {
                    binding.clickView.visibility = View.GONE

                    data.consumeOneTime()
                    when (i) {
                        0 -> {
                            Seq103OperationStatistic.uploadData(entrance = "3", operationCode = "turntable_result")

                            val listener = object : TurntableEnvelopeDialog.Listener {
                                override fun onPrepare() {
                                    Seq103OperationStatistic.uploadData(operationCode = "turntable_pocket_show")
                                }

                                override fun onConfirm() {
                                    Seq103OperationStatistic.uploadData(entrance = "1", operationCode = "turntable_pocket_click")
                                }

                                override fun onCancel() {
                                    Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_pocket_click")
                                }
                            }

                            // Only acts when isCheckTaskState is true; otherwise the envelope
                            // closes without a coin dialog or reward statistic.
                            val rewardListener: (rewardMoney: Float, isCheckTaskState: Boolean) -> Unit = { rewardMoney, isCheckTaskState ->
                                if (isCheckTaskState) {
                                    Seq103OperationStatistic.uploadData(operationCode = "turntable_pocket_reward")
                                    val coinConfigBean =
                                        ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
                                    // Converts the envelope money into coins, with a keyC draw as
                                    // the base.
                                    AddCoinDialog(requireActivity(), getEntrance(),
                                        coinConfigBean.getCoinAmount(rewardMoney, data.drawRedPacket()), 10, true,
                                        object : AddCoinDialog.Callback{
                                            override fun onConfirm() {}

                                            override fun onCancel() {}
                                    }).show()
                                }
                            }
                            // The envelope dialog receives two listeners: listener only uploads
                            // show and click statistics, while rewardListener is the one that
                            // leads to coins.
                            TurntableEnvelopeDialog(requireActivity(), getEntrance(), true, listener, rewardListener).show()
                        }
                        2 -> {
                            Seq103OperationStatistic.uploadData(entrance = "1", operationCode = "turntable_result")
                            // The first dialog shows initialCoin as it is; its result callback
                            // then opens a second dialog whose base is three times that amount,
                            // for example 100 becomes 300, scaled by turnRate through
                            // getCoinAmount.
                            var c = data.initialCoin
                            // spinsToNextTreasure is passed so the coin dialog can show how many
                            // spins remain before the next box unlocks.
                            AddCoinDialog(
                                requireActivity(), getEntrance(),
                                c, 9, true, object : AddCoinDialog.Callback {
                                override fun onConfirm() {
                                    Seq103OperationStatistic.uploadData(entrance = "1", operationCode = "turntable_coin_show")
                                }

                                override fun onCancel() {
                                    Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_clear_click")
                                }
                            }, false, spinsToNextTreasure()
                            ).setResultCallback { turnRate ->
                                var coinConfigBean =
                                    ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
                                AddCoinDialog(
                                    requireActivity(), getEntrance(),
                                    coinConfigBean.getCoinAmount(turnRate, 3 * c),
                                    10, true, object : AddCoinDialog.Callback{
                                        override fun onConfirm() {
                                            Seq103OperationStatistic.uploadData(operationCode = "turntable_double_coin")
                                        }

                                        override fun onCancel() {
                                        }

                                    }
                                ).show()
                            }.show()
                        }
                        1 -> {
                            Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_result")
                            // The gift outcome gives its reward through the slot-49 rewarded ad
                            // and showCoinRewardDialog rather than a direct dialog here.
                            loadRewardAdIfNeeded()
                        }
                    }
                    // Runs right after the outcome dialog or ad is started, so the counters and
                    // box states already reflect the spin just consumed.
                    updateTreasureViews()
                }
            } else if (data.rewardTimes > 0) {
                // No spins remain but ad rewards do, so the user is pointed to the power button
                // instead of the plain no-times tip.
                showToastResource(R.string.turntable_video_tip)
            } else {
                showToastResource(R.string.turntable_no_times_tip)
            }
        }
        // Refreshes the views once at bind time, so counters and box states are correct before any
        // click.
        updateTreasureViews()
    }

    /**
     * Returns the gap to the first threshold not yet reached, or 0 when there is no config or
     * every threshold is passed. Example: thresholds [5, 10, 20, 30] with alreadyTimes 7 returns
     * 10 - 7 = 3.
     */
    private fun spinsToNextTreasure(): Int {
        val data = config ?: return 0
        val times = data.treasureLightLimits ?: return 0
        // Relies on the thresholds being in ascending order; the first one above alreadyTimes is
        // taken as the next box.
        for (time in times) {
            if (data.alreadyTimes < time) {
                return time - data.alreadyTimes
            }
        }
        return 0
    }

    /**
     * Ad slot used only for the gift outcome, kept apart from the box and power slots handled by
     * boxAdObserver.
     */
    private val rewardAdPosition = 49

    /**
     * Shared by every call of loadRewardAdIfNeeded; states for other positions on the same
     * LiveData are ignored.
     */
    private val rewardAdObserver = Observer<Resource<AdLoadState?>> {
        val adLoadStateOutput = it.data ?: return@Observer
        if (adLoadStateOutput.position != rewardAdPosition) {
            return@Observer
        }
        if (adLoadStateOutput is AdLoadState.Failure) {
            // 广告加载失败
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            // Even when the ad fails to load, the gift still yields the coin dialog, here with a
            // turnRate of 0.
            showCoinRewardDialog(0f)
        } else if (adLoadStateOutput is AdLoadState.Success) {
            // 广告加载成功
            val ad = AdLoader.getAd(adLoadStateOutput.position)
            if (ad != null) {
                // 展示广告
                playRewardAd(ad)
            }
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
        }
    }

    /**
     * Opens the box stored in selectedTreasure and grants coins scaled by turnRate. With
     * selectedTreasure 0 no branch of the when matches and nothing happens.
     */
    private fun revealTreasure( turnRate: Float) {
        // Takes the closed and opened views of one box. The checks repeat onBoxClick's conditions
        // because the ad may finish after the state has changed, for example after the box was
        // opened another way.
        val revealTreasureAt: (((selectedView: View, doneView: View) -> Unit)) = { selectedView, doneView ->
            val key = "key_turntable_lottery_treasure_opened_$selectedTreasure"
            // Kept for the reward record, since selectedTreasure is cleared below.
            val treasure = selectedTreasure
            if (selectedView.isSelected && !PrefManager.getInstance().getBoolean(key, false)) {
                selectedView.visibility = View.GONE
                doneView.visibility = View.VISIBLE
                // Persisting the flag is what keeps the box open across restarts, since
                // updateTreasureViews rebuilds the opened state only from these keys.
                PrefManager.getInstance().putBoolean(key, true).apply()
               var coinConfigBean =
                    ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
                // The coin base comes from a fresh drawCoin on the current config, not from the
                // config bound when the box was clicked.
                AddCoinDialog(
                    requireActivity(), getEntrance(),
                    coinConfigBean.getCoinAmount(turnRate, config!!.drawCoin()),
                    10, true, object : AddCoinDialog.Callback{
                        override fun onConfirm() {
                            Seq103OperationStatistic.uploadData(entrance = "$treasure", operationCode = "turntable_box_reward")
                        }

                        override fun onCancel() {
                        }

                    }, false
                ).show()
            }
            selectedTreasure = 0
        }

        when (selectedTreasure) {
            1 -> revealTreasureAt(binding.ivTreasure1, binding.ivTreasureOpened1)
            2 -> revealTreasureAt(binding.ivTreasure2, binding.ivTreasureOpened2)
            3 -> revealTreasureAt(binding.ivTreasure3, binding.ivTreasureOpened3)
            4 -> revealTreasureAt(binding.ivTreasure4, binding.ivTreasureOpened4)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }


    /**
     * Redraws opened boxes, counters, unlock states and the progress bar from config and
     * PrefManager. It only ever switches a box to opened; a box whose flag is false keeps whatever
     * visibility it already had.
     */
    private fun updateTreasureViews() {
        val data = config!!

        PrefManager.getInstance().run {
            if (getBoolean("key_turntable_lottery_treasure_opened_1", false)) {
                binding.ivTreasureOpened1.visibility = View.VISIBLE
                binding.ivTreasure1.visibility = View.GONE
            }
            if (getBoolean("key_turntable_lottery_treasure_opened_2", false)) {
                binding.ivTreasureOpened2.visibility = View.VISIBLE
                binding.ivTreasure2.visibility = View.GONE
            }
            if (getBoolean("key_turntable_lottery_treasure_opened_3", false)) {
                binding.ivTreasureOpened3.visibility = View.VISIBLE
                binding.ivTreasure3.visibility = View.GONE
            }
            if (getBoolean("key_turntable_lottery_treasure_opened_4", false)) {
                binding.ivTreasureOpened4.visibility = View.VISIBLE
                binding.ivTreasure4.visibility = View.GONE
            }
        }
        // Both counters use the turntable_remaining_times string, fed with remainingTimes and
        // rewardTimes respectively.
        binding.tvRemainingNum.text = this.resources.getString(R.string.turntable_remaining_times, data.remainingTimes)
        binding.tvRewardNum.text = this.resources.getString(R.string.turntable_remaining_times, data.rewardTimes)

        val times = data.treasureLightLimits

        var scale = 0f
        // Each gap between consecutive thresholds is an equal share of the bar: four thresholds
        // give three gaps of 1/3 each. Index 0 only updates its box and adds nothing to scale.
        val frac = 1f / (times.size - 1)
        // A threshold counts as done when alreadyTimes has reached it; done boxes become selected,
        // which is what onBoxClick checks before allowing an ad.
        times.forEachIndexed { index, time ->
            val done = data.alreadyTimes >= time

            when (index) {
                0 -> {
                    binding.ivTreasure1.isSelected = done
                    binding.tvTreasure1.isSelected = done
                    binding.tvTreasure1.text = this.resources.getString(R.string.turntable_times, time)
                    if (done) {
                        binding.tvTreasure1.setTextColor(Color.parseColor("#A85E5E"))
                    } else {
                        binding.tvTreasure1.setTextColor(Color.parseColor("#C23C25"))
                    }
                }
                1 -> {
                    binding.ivTreasure2.isSelected = done
                    binding.tvTreasure2.isSelected = done
                    binding.tvTreasure2.text = this.resources.getString(R.string.turntable_times, time)
                    if (done) {
                        binding.tvTreasure2.setTextColor(Color.parseColor("#A85E5E"))
                        scale += frac
                    } else {
                        binding.tvTreasure2.setTextColor(Color.parseColor("#C23C25"))
                        val before = times[index - 1]
                        if (data.alreadyTimes >= before) {
                            // Partial fill of the current gap. Example: thresholds [5, 10, 20, 30]
                            // and alreadyTimes 15 give 1/3 for index 1 being done, plus (1/3) * (1
                            // - (20 - 15) / (20 - 10)) = 1/6 for index 2, so scale is 0.5.
                            scale += frac * (1f - (time - data.alreadyTimes) * 1f / (time - before))
                        }
                    }
                }
                2 -> {
                    binding.ivTreasure3.isSelected = done
                    binding.tvTreasure3.isSelected = done
                    binding.tvTreasure3.text = this.resources.getString(R.string.turntable_times, time)
                    if (done) {
                        scale += frac
                        binding.tvTreasure3.setTextColor(Color.parseColor("#A85E5E"))
                    } else {
                        binding.tvTreasure3.setTextColor(Color.parseColor("#C23C25"))
                        val before = times[index - 1]
                        if (data.alreadyTimes >= before) {
                            scale += frac * (1f - (time - data.alreadyTimes) * 1f / (time - before))
                        }
                    }
                }
                3 -> {
                    binding.ivTreasure4.isSelected = done
                    binding.tvTreasure4.isSelected = done
                    binding.tvTreasure4.text = this.resources.getString(R.string.turntable_times, time)
                    if (done) {
                        scale += frac
                        binding.tvTreasure4.setTextColor(Color.parseColor("#A85E5E"))
                    } else {
                        binding.tvTreasure4.setTextColor(Color.parseColor("#C23C25"))
                        val before = times[index - 1]
                        // Uses > where the other branches use >=; at alreadyTimes equal to the
                        // earlier threshold the partial term is 1 - 1 = 0 either way, so the
                        // result is the same.
                        if (data.alreadyTimes > before) {
                            scale += frac * (1f - (time - data.alreadyTimes) * 1f / (time - before))
                        }
                    }
                }
            }
        }
        // Scale runs from 0 to 1, so the progress value lies between 0 and 100; the example above
        // gives 50.
        binding.progressBar.progress = (100 * scale).toInt()
    }

    /**
     * Plays a cached slot-49 ad at once; otherwise shows the loading view, starts a load and lets
     * rewardAdObserver play the ad when it arrives.
     */
    private fun loadRewardAdIfNeeded() {
        val ad = AdLoader.getAd(rewardAdPosition)
        if (ad != null) {
            playRewardAd(ad)
        } else {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(requireActivity(), rewardAdPosition)
            // Registering the same observer again with the same viewLifecycleOwner is ignored by
            // LiveData, so repeated gift outcomes do not stack observers.
            AdLoader.getAdLiveData(rewardAdPosition).observe(viewLifecycleOwner, rewardAdObserver)
        }
    }

    /**
     * The loading view is hidden only once the ad is shown, and the coin reward is granted only on
     * verification, not on close.
     */
    private fun playRewardAd(ad: AdBean) {
        ad.setAdListener(object : AdBean.AdListenerAdapter() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }
            override fun onRewardVerified() {
                super.onRewardVerified()
                // 展示金币奖励弹窗
                showCoinRewardDialog(ad.rewardAmount)
            }
        })
        // Assumes ad.data is non-null; a null value makes the !! throw.
        AdShowUtil.showAd(AdShowRequest(requireActivity(), ad.data!!))
    }

    /**
     * Builds the gift reward chain: a first dialog with initialCoin, then, from its result
     * callback, a second dialog based on three times initialCoin scaled by the turnRate handed to
     * that callback.
     */
    private fun showCoinRewardDialog(turnRate: Float) {
        val data = config!!
        val c = data.initialCoin

        val coinConfigBean =
            ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
        var dialog = AddCoinDialog(
            requireActivity(), getEntrance(),
            c, 9, true, object : AddCoinDialog.Callback {
            override fun onConfirm() {
                Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_coin_show")
            }

            override fun onCancel() {
                Seq103OperationStatistic.uploadData(entrance = "2", operationCode = "turntable_clear_click")
            }
        }, false, spinsToNextTreasure()
        )
        // This lambda's turnRate comes from the dialog result and hides the method parameter of
        // the same name inside it.
        dialog.setResultCallback { turnRate ->
            AddCoinDialog(
                requireActivity(), getEntrance(),
                coinConfigBean.getCoinAmount(turnRate, 3 * c),
                10,  true, object : AddCoinDialog.Callback{
                    override fun onConfirm() {
                        Seq103OperationStatistic.uploadData(operationCode = "turntable_double_coin")
                    }

                    override fun onCancel() {
                    }

                }
            ).show()
        }.show()
    }

    /**
     * Records the slot before anything else so that boxAdObserver and playBoxAd, which run later,
     * can tell a box ad (53) from a power ad (54).
     */
    private fun loadAdAtPosition(position: Int) {
        currentPosition = position
        val ad = AdLoader.getAd(position)
        if (ad != null) {
            playBoxAd(ad)
        } else {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            AdLoader.loadAd(requireActivity(), position)
            // The same boxAdObserver serves both slots; an observer already attached with this
            // owner is not added twice.
            AdLoader.getAdLiveData(position).observe(viewLifecycleOwner, boxAdObserver)
        }
    }

    private val boxAdObserver = Observer<Resource<AdLoadState?>> {
        val adLoadStateOutput = it.data ?: return@Observer
        // A state for a slot other than the one last requested is dropped, so a late result from
        // an earlier request is ignored once another slot has been requested.
        if (adLoadStateOutput.position != currentPosition) {
            return@Observer
        }
        if (adLoadStateOutput is AdLoadState.Failure) {
            // 广告加载失败
            showToastResource(R.string.reward_ad_load_fail)
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            // Only the power slot reports load failure as a statistic; a failed box ad just shows
            // the toast.
            if (currentPosition == 54){
                Seq103OperationStatistic.uploadData(entrance = "3", operationCode = "turntable_power_result")
            }
        } else if (adLoadStateOutput is AdLoadState.Success) {
            // 广告加载成功
            val ad = AdLoader.getAd(adLoadStateOutput.position)
            if (ad != null) {
                // 展示广告
                playBoxAd(ad)
            }
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
        }
    }

    /**
     * Both the reward branch and the verification use currentPosition as it is when the reward is
     * verified, not when the ad started.
     */
    private fun playBoxAd(ad: AdBean) {
        ad.setAdListener(object : AdBean.AdListenerAdapter() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdShowed() {
                super.onAdShowed()
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
            }

            override fun onRewardVerified() {
                super.onRewardVerified()
                if (currentPosition == 54) {
                    Seq103OperationStatistic.uploadData(entrance = "1", operationCode = "turntable_power_result")
                    // Grants the extra spins on the current config, then refreshes so the new
                    // counts appear at once.
                    config?.applyAdReward()
                    updateTreasureViews()
                } else if (currentPosition == 53) {
                    // 展示广告Dialog 发放奖励
                    revealTreasure(ad.rewardAmount)
                }
            }

        })
        AdShowUtil.showAd(AdShowRequest(requireActivity(), ad.data!!))
    }

    class Factory : BaseFragment.FragmentRef<TurntableFragment>()
}
