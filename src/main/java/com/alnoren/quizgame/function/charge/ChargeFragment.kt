/*
 * Drives the charging screen: it shows the battery level and charging animation, the user's coin
 * balance with progress toward a withdrawal amount, and one reward button that sends the user to
 * whichever reward source still has something to give. onViewCreated binds clicks, then builds the
 * envelope managers, then subscribes to LiveData, because the observers and click handlers call
 * into those managers. The reward button's look and its click both come from envFloatCount and
 * envStepCount, which are fed once the bonus rule arrives, plus the remaining counts of the rain,
 * flop, shake, meal, idiom and turntable sources. Net-profit signals lead to an interstitial ad,
 * which is shown from cache if one is ready or else loaded and shown when loading succeeds.
 */
package com.alnoren.quizgame.function.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.LotteryType
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.FatTigerConfig
import com.alnoren.quizgame.dialog.StepRuleDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.dialog.WithdrawDialog
import com.alnoren.quizgame.function.flopcard.FlopActivity
import com.alnoren.quizgame.function.flopcard.FlopCardManager
import com.alnoren.quizgame.function.main.MainViewModel
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.redpacketrain.RedPacketRainActivity
import com.alnoren.quizgame.function.redpacketrain.RedPacketRainManager
import com.alnoren.quizgame.function.shake.ShakeActivity
import com.alnoren.quizgame.function.signin.SignInManager
import com.alnoren.quizgame.function.step.EnvFloatMgr
import com.alnoren.quizgame.function.step.EnvFullScreenMgr
import com.alnoren.quizgame.function.step.EnvelopeRules
import com.alnoren.quizgame.function.step.StepEnvelopeManager
import com.alnoren.quizgame.function.step.StepRewardTable
import com.alnoren.quizgame.function.step.view.FloatEnvelopeView
import com.alnoren.quizgame.function.step.view.StepEnvelopeView
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawItem
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.threemeals.MealPackManager
import com.alnoren.quizgame.livedata.showCenteredToast
import com.alnoren.quizgame.livedata.startShakeAnimation
import com.alnoren.quizgame.livedata.cancelShakeAnimation
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.view.StepWithdrawProgressBar
import quizgame.app.R

class ChargeFragment : BaseAppFragment() {

    companion object

    /**
     * Global, withdraw and net-profit view models come from the app-wide provider, so other
     * screens share their state; MainViewModel below is scoped to the host activity.
     */
    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    private val withdrawViewModel by lazy {
        AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
    }

    /**
     * Looked up again on each call through requireActivity, so it may only be called while the
     * fragment is attached.
     */
    private fun mainViewModel() = ViewModelProvider(requireActivity())[MainViewModel::class.java]

    private val netProfitViewModel by lazy {
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java)
    }

    /**
     * Guards onHiddenChanged, which touches the lateinit envFullScreenMgr; reading that before
     * initEnvManagers has run would throw.
     */
    private var isViewCreated = false

    /**
     * Set once the bonus rule emits a non-null value; showStepRuleDialog uses it to choose between
     * the dynamic rule values and the static defaults.
     */
    private var isBonusUnlocked = false

    /**
     * Created in initEnvManagers; onDestroyView, onHiddenChanged and the reward button all assume
     * they exist.
     */
    private lateinit var envFloatMgr: EnvFloatMgr
    private lateinit var envStepMgr: StepEnvelopeManager
    private lateinit var envFullScreenMgr: EnvFullScreenMgr

    /**
     * Unreceived floating envelopes and visible step envelopes; both stay 0 until the bonus rule
     * arrives, and a sum above 0 puts the reward button into claim mode.
     */
    private var envFloatCount = 0
    private var envStepCount = 0

    /**
     * Holds the coin LiveData currently observed so that the next user emission can detach it
     * before attaching the new one.
     */
    private var coinInfoSource: LiveData<CoinInfo>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_charge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before anything else so a hide/show callback arriving from here on can reach the
        // managers.
        isViewCreated = true
        bindClickListeners()
        // Must run before observeViewModels, whose observers call envFloatMgr, envStepMgr and
        // envFullScreenMgr.
        initEnvManagers()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the full-screen envelope manager together with the view it was built on.
        envFullScreenMgr.release()
    }

    override fun onStart() {
        super.onStart()
        // Re-evaluated on every start so counts changed on other screens (rain, flop, shake,
        // meals) show on the button when the user returns.
        refreshRewardButton()
    }

    override fun onResume() {
        super.onResume()
        // Only a visible fragment offers the sign-in dialog; a hidden one in the same activity is
        // also resumed.
        if (!isHidden) {
            showSignInDialog()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isViewCreated) {
            // Pauses full-screen envelopes while hidden and resumes them when shown again, tied to
            // hide/show transactions rather than lifecycle.
            if (hidden) {
                envFullScreenMgr.pause()
            } else {
                envFullScreenMgr.resume()
            }
        }
    }

    private fun bindClickListeners() {
        requireView().run {
            findViewById<View>(R.id.tv_rule).setOnClickListener {
                showStepRuleDialog()
            }
            findViewById<View>(R.id.tv_reward).setOnClickListener {
                onRewardButtonClicked()
            }
            findViewById<View>(R.id.iv_btn_shake_env).setOnClickListener {
                showShakeActivity(true)
            }
            findViewById<View>(R.id.btn_btn_three_meals).setOnClickListener {
                showThreeMealsDialog(true)
            }
            findViewById<View>(R.id.layout_top_coin).setOnClickListener {
                // Source 1 (coin header) and source 2 (step progress bar and its envelope) get
                // different tracking, and the number is forwarded to WithdrawDialog.
                showWithdrawDialog(1)
            }
            findViewById<View>(R.id.iv_envelope_step_pb).setOnClickListener {
                showWithdrawDialog(2)
            }
            findViewById<View>(R.id.pb_step_withdraw).setOnClickListener {
                showWithdrawDialog(2)
            }
            findViewById<View>(R.id.iv_btn_lucky_rp).setOnClickListener {
                showFlopCard(true)
            }
            // The safe call lets the layout leave out this view; findViewById then returns null
            // and no listener is set.
            findViewById<View>(R.id.iv_btn_rain_rp)?.setOnClickListener {
                showRedPacketRain(true)
            }
        }
    }

    private fun initEnvManagers() {
        // Refreshes the meal pack data so MealPackManager.unreceivedCount is current for the
        // reward button checks.
        MealPackManager.refresh()
        // The four floating envelope views are handed over in this order, so index 3 below refers
        // to fev_4.
        envFloatMgr = EnvFloatMgr(this, arrayOf(
            requireView().findViewById<FloatEnvelopeView>(R.id.fev_1),
            requireView().findViewById<FloatEnvelopeView>(R.id.fev_2),
            requireView().findViewById<FloatEnvelopeView>(R.id.fev_3),
            requireView().findViewById<FloatEnvelopeView>(R.id.fev_4)
        ))
        envStepMgr = StepEnvelopeManager(
            this,
            requireView().findViewById<StepEnvelopeView>(R.id.sev)
        ) {
            // The step manager's callback flag is inverted into the open state of floating
            // envelope index 3: true from the callback marks it not open.
            envFloatMgr.updateOpenState(3, !it)
            onStepStateNoop()
        }
        envFullScreenMgr = EnvFullScreenMgr(this)
    }

    private fun observeViewModels() {
        val viewLifecycleOwner = viewLifecycleOwner
        // Each user emission moves the coin subscription to that user's coin LiveData.
        getUserViewModel().userInfoLiveData.observe(viewLifecycleOwner) { userInfo ->
            userInfo?.run {
                // One coin observer: the one on the user emitted before is dropped.
                coinInfoSource?.removeObservers(viewLifecycleOwner)
                coinInfoSource = coinInfoLiveData
                coinInfoLiveData.observe(viewLifecycleOwner) { coinInfo ->
                    requireView().findViewById<TextView>(R.id.tv_coin).apply {
                        // A null coin value shows 0.
                        text = (coinInfo?.existingCoin ?: 0).toString()
                    }
                    // One-shot observer: it removes itself after its first delivery, so withdraw
                    // progress is computed once per coin emission with the coin value captured
                    // here; if withdrawItems already holds a value, LiveData delivers it right
                    // after observe while the view is active.
                    withdrawViewModel.withdrawItems.observe(viewLifecycleOwner, object : Observer<ArrayList<WithdrawItem>?> {
                        override fun onChanged(withdrawItems: ArrayList<WithdrawItem>?) {
                            updateWithdrawProgress(coinInfo)
                            withdrawViewModel.withdrawItems.removeObserver(this)
                        }
                    })
                }
            }
        }

        // Switches between charging mode (animation on, small text with the percent, level widgets
        // hidden) and idle mode (animation stopped, level widgets shown).
        ChargeManager.getInstance().chargingState().observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).run {
                    visibility = View.VISIBLE
                    playAnimation()
                }
                requireView().findViewById<TextView>(R.id.tv_battery_small).run {
                    text = getString(R.string.charge_current_battery_percent,
                        ChargeManager.getInstance().batteryLevel().value!!)
                }
                requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).run {
                    visibility = View.INVISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_battery_big).run {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_battery_percent).run {
                    visibility = View.GONE
                }
            } else {
                requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).run {
                    visibility = View.INVISIBLE
                    cancelAnimation()
                }
                requireView().findViewById<TextView>(R.id.tv_battery_small).run {
                    setText(R.string.charge_current_battery)
                }
                requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_battery_big).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_battery_percent).run {
                    visibility = View.VISIBLE
                }
            }
        }
        // Maps the percent to a colour animation: 0..20 red, 21..50 yellow, anything else green,
        // including values outside 0..100; e.g. 35 picks yellow and sets progress 0.35.
        ChargeManager.getInstance().batteryLevel().observe(viewLifecycleOwner) { batteryPercent ->
            requireView().findViewById<TextView>(R.id.tv_battery_big).run {
                text = getString(R.string.charge_battery_percent, batteryPercent)
            }
            requireView().findViewById<TextView>(R.id.tv_battery_small).run {
                text = getString(R.string.charge_current_battery_percent, batteryPercent)
            }
            when {
                batteryPercent in 0..20 -> {
                    requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).setAnimation(R.raw.battery_red)
                }
                batteryPercent in 21..50 -> {
                    requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).setAnimation(R.raw.battery_yellow)
                }
                else -> {
                    requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).setAnimation(R.raw.battery_green)
                }
            }
            // Set after setAnimation so the new animation starts at the fraction for this level.
            requireView().findViewById<LottieAnimationView>(R.id.lv_battery_level).progress = batteryPercent.toFloat() / 100
        }

        EnvelopeRules.getBonusRule().observe(viewLifecycleOwner) {
            // A null rule is ignored, so envelopes stay off and both counts stay 0 until a real
            // rule arrives.
            it ?: return@observe
            isBonusUnlocked = true
            envFloatMgr.start()
            envFullScreenMgr.start()
            // The counters are only fed after the bonus rule; each change recomputes the reward
            // button.
            envFloatMgr.getUnreceivedCount().observe(viewLifecycleOwner) { count ->
                envFloatCount = count
                refreshRewardButton()
            }
            envStepMgr.visibleState.observe(viewLifecycleOwner) { count ->
                envStepCount = count
                refreshRewardButton()
            }
        }

        globalPropertyViewModel.signInInfo.observe(viewLifecycleOwner) {
            showSignInDialog()
        }

        // Each common activity update refreshes the step envelope; if there is net profit,
        // ChargeManager is told and an interstitial is attempted.
        globalPropertyViewModel.commonActivity.observe(viewLifecycleOwner) {
            envStepMgr.refreshEnvelope()
            if (netProfitViewModel.hasNetProfit()) {
                ChargeManager.getInstance().onNetProfit()
                tryShowInterstitialAd()
            }
        }

        // Only a true change signal leads to an ad attempt.
        netProfitViewModel.netProfitChanged().observe(viewLifecycleOwner) {
            if (it) {
                tryShowInterstitialAd()
            }
        }
    }

    /**
     * Three states, checked in order: claimable envelopes give "get reward"; otherwise, if every
     * other source is used up, a disabled look with "later"; otherwise "try more game". E.g.
     * counts 0 and 2 rain times left give the third state.
     */
    private fun refreshRewardButton() {
        if (envFloatCount + envStepCount > 0) {
            requireView().findViewById<TextView>(R.id.tv_reward).run {
                setBackgroundResource(R.drawable.btn_charge_get_reward)
                text = resources.getString(R.string.get_reward)
            }
            return
        }

        val remainRainTimes = RedPacketRainManager.remainRpRainTimes.value ?: 0
        val remainFlopTimes = FlopCardManager.remainingFlops.value ?: 0
        val remainShakeTimes = ShakeActivity.getRemainingTimes()
        val unreceivedMeals = MealPackManager.unreceivedCount.value ?: 0
        // Even in the disabled look the button stays clickable; onRewardButtonClicked then falls
        // through to the toast.
        if (remainShakeTimes <= 0 && remainRainTimes <= 0 && remainFlopTimes <= 0 && unreceivedMeals <= 0
            && !hasIdiomStamina() && !hasTurntableLottery()
        ) {
            requireView().findViewById<TextView>(R.id.tv_reward).run {
                setBackgroundResource(R.drawable.btn_charge_get_reward_disanble)
                text = resources.getString(R.string.get_reward_later)
            }
            return
        }

        requireView().findViewById<TextView>(R.id.tv_reward).run {
            setBackgroundResource(R.drawable.btn_charge_get_reward)
            text = resources.getString(R.string.try_more_game)
        }
    }

    /**
     * A missing key counts as having stamina, so a user who has never used the feature is sent
     * there; otherwise the stored value must be above 0.
     */
    fun hasIdiomStamina(): Boolean {
        return !PrefManager.getInstance().contains("key_idiom_stamina") || PrefManager.getInstance().get("key_idiom_stamina", 0).toInt() > 0
    }

    /**
     * Same rule as hasIdiomStamina: no stored key, or a stored count above 0.
     */
    fun hasTurntableLottery(): Boolean {
        return !PrefManager.getInstance().contains("key_turntable_lottery_remaining_times") || PrefManager.getInstance().get("key_turntable_lottery_remaining_times", 0).toInt() > 0
    }

    private fun updateWithdrawProgress(coinInfo: CoinInfo?) {
        // No coin data or a zero balance resets the bar to 0 and stops; the shake animations are
        // left as they were.
        if (coinInfo == null || coinInfo.existingCoin == 0) {
            requireView().findViewById<StepWithdrawProgressBar>(R.id.pb_step_withdraw).setProgress(0)
            Logger.info("ChargeFragment", "无法获取数据, 返回")
            return
        }

        val coinList = withdrawViewModel.withdrawItems.value
        val existingCoin = coinInfo.existingCoin

        // Takes the coinAmount of the first matching item in list order, not the smallest: status
        // 0 or 1 and a channel other than 6.
        val minWithdraw = coinList
            ?.filter { (it.status == 0 || it.status == 1) && it.channel != 6 }?.firstOrNull()?.coinAmount

        // With no withdraw list or no matching item, the bar keeps its previous max and progress.
        if (minWithdraw != null) {
            Logger.info("ChargeFragment", "$existingCoin, 可提现最小金额：$minWithdraw")
            requireView().findViewById<StepWithdrawProgressBar>(R.id.pb_step_withdraw).run {
                setMax(minWithdraw)
                // Progress is capped at the max; e.g. 300 coins against 500 shows 300 of 500, and
                // 800 coins shows 500 of 500, which starts the shakes below.
                setProgress(existingCoin.coerceAtMost(minWithdraw))
                if (getProgress() == getMax()) {
                    requireView().findViewById<View>(R.id.iv_envelope_step_pb).run {
                        startShakeAnimation(25f, 1500L, true)
                    }
                    requireView().findViewById<View>(R.id.tv_coin_withdraw).run {
                        startShakeAnimation(5f, 1500L, true)
                    }
                } else {
                    requireView().findViewById<View>(R.id.iv_envelope_step_pb).run {
                        cancelShakeAnimation()
                    }
                    requireView().findViewById<View>(R.id.tv_coin_withdraw).run {
                        cancelShakeAnimation()
                    }
                }
            }
        } else {
            Logger.info("ChargeFragment", "无法获取可提现最小金额")
        }
    }

    /**
     * Tries sources in a fixed priority: envelopes, idiom, turntable, rain, flop, shake, meals,
     * and finally a toast; the first one that applies wins.
     */
    private fun onRewardButtonClicked() {
        AnalyticsEvents.trackEarnCoinsClick(6)
        if (envFloatCount + envStepCount > 0) {
            // Short-circuit: a step envelope is consumed only if no floating envelope could be
            // received; if neither opens, the other sources are tried.
            val isOpenned = envFloatMgr.tryReceive() || envStepMgr.consume()
            if (isOpenned) {
                AnalyticsEvents.trackStepClick(4, 1)
                return
            }
        }

        if (hasIdiomStamina()) {
            // Setting the lottery type on the activity-scoped MainViewModel lets its observers
            // handle the switch; this fragment opens nothing itself.
            mainViewModel().lotteryType().setValue(LotteryType.IDIOM)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }
        if (hasTurntableLottery()) {
            mainViewModel().lotteryType().setValue(LotteryType.TURNTABLE)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }
        if (RedPacketRainManager.remainRpRainTimes.value ?: 0 > 0) {
            showRedPacketRain(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }
        if (FlopCardManager.remainingFlops.value ?: 0 > 0) {
            showFlopCard(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }
        if (ShakeActivity.getRemainingTimes() > 0) {
            showShakeActivity(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }
        if (MealPackManager.unreceivedCount.value ?: 0 > 0) {
            showThreeMealsDialog(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        // The toast shows the earliest time at which a floating envelope can be received.
        showCenteredToast(getString(R.string.step_main_button_tips,
            envFloatMgr.getMinCanReceiveTime()))
    }

    private fun showRedPacketRain(isTrack: Boolean) {
        // isTrack is true for the dedicated buttons; calls from the reward button pass false and
        // do their own tracking.
        if (isTrack) {
            AnalyticsEvents.trackEarnCoinsClick(10)
            AnalyticsEvents.trackHotActivityClick(3)
        }
        activity?.let {
            RedPacketRainActivity.start(it)
        }
    }

    private fun showFlopCard(isTrack: Boolean) {
        if (isTrack) {
            AnalyticsEvents.trackEarnCoinsClick(11)
            AnalyticsEvents.trackHotActivityClick(4)
        }
        activity?.let {
            FlopActivity.start(it)
        }
    }

    private fun showShakeActivity(isTrack: Boolean) {
        if (isTrack) {
            AnalyticsEvents.trackEarnCoinsClick(7)
            AnalyticsEvents.trackHotActivityClick(1)
        }
        activity?.let {
            ShakeActivity.start(it, if (isTrack) {
                ""
            } else {
                ""
            })
        }
    }

    private fun showThreeMealsDialog(isTrack: Boolean) {
        if (isTrack) {
            AnalyticsEvents.trackEarnCoinsClick(8)
            AnalyticsEvents.trackHotActivityClick(2)
        }
        activity?.let {
            val entrance = getEntrance()
            val userId = getUserViewModel().getUserId() ?: ""
            // The last argument tells the dialog whether it came from its own button ("1") or
            // through the reward button ("2").
            ThreeMealsDialog(it, entrance, userId, if (isTrack) "1" else "2").show()
        }
    }

    private fun showStepRuleDialog() {
        AnalyticsEvents.trackEarnCoinsClick(5)
        AnalyticsEvents.trackClickInducementShow(3)
        activity?.let {
            val entrance = getEntrance()
            // With the bonus rule in place, the dialog shows the rule's step count and coin;
            // before that it shows the static steps per envelope and the base reward.
            val (threshold, coin) = if (isBonusUnlocked) {
                EnvelopeRules.getRuleStepCount() to EnvelopeRules.getRuleCoin(0f)
            } else {
                EnvelopeRules.STEPS_PER_ENVELOPE to StepRewardTable.baseReward
            }
            StepRuleDialog(
                it, entrance, threshold,
                coin
            ).show()
        }
    }

    private fun showSignInDialog() {
        activity?.let {
            val entrance = getEntrance()
            SignInManager.createSignInDialog(it, entrance)?.show()
        }
    }

    /**
     * Any source other than 1 or 2 returns without tracking or opening a dialog.
     */
    private fun showWithdrawDialog(source: Int) {
        when (source) {
            1 -> {
                AnalyticsEvents.trackEarnCoinsClick(1)
            }
            2 -> {
                // Result "1" means the withdraw bar was full when tapped, "2" otherwise.
                val eventResult = if (requireView().findViewById<StepWithdrawProgressBar>(R.id.pb_step_withdraw)
                        .run { getProgress() } == requireView().findViewById<StepWithdrawProgressBar>(R.id.pb_step_withdraw)
                        .getMax()
                ) "1" else "2"
                AnalyticsEvents.trackHomeClick(9, eventResult)
            }
            else -> return
        }
        activity?.let {
            val entrance = getEntrance()
            WithdrawDialog(it, entrance, source.toString()).show()
        }
    }

    /**
     * Gated by remote config; a cached ad is shown directly, and only when none could be shown is
     * a load started.
     */
    private fun tryShowInterstitialAd() {
        if (!isInterstitialEnabled()) {
            return
        }

        if (!showInterstitialAd()) {
            loadInterstitialAd()
        }
    }

    private fun loadInterstitialAd() {
        activity?.let { activity ->
            val position = interstitialPosition
            // A load already running for this position is not started twice; on success adObserver
            // shows the ad.
            if (!AdLoader.isLoading(position)) {
                Logger.debug("ChargeFragment", "")
                AdLoader.loadAd(activity, position)
                // adObserver is one lazy instance, and LiveData ignores a second registration of
                // the same observer with the same owner.
                AdLoader.getAdLiveData(position).observe(viewLifecycleOwner, adObserver)
            }
        }
    }

    /**
     * Returns true only when an ad with data was handed to AdShowUtil; no response, a response
     * without data, or no activity all return false.
     */
    private fun showInterstitialAd(): Boolean {
        activity?.let { activity ->
            Logger.debug("ChargeFragment", "")
            val currentPosition = interstitialPosition
            val adResponse = AdLoader.getAd(currentPosition)
            if (adResponse != null) {
                val ad = adResponse.data
                if (ad != null) {
                    Logger.debug("ChargeFragment", "[广告(插屏)] 展示成功")
                    AdShowUtil.showAd(AdShowRequest(activity, ad))
                    return true
                }
                Logger.warn("ChargeFragment", "")
                return false
            }
            Logger.warn("ChargeFragment", "[广告(插屏)] 展示失败, 没有广告数据")
            return false
        } ?: run {
            Logger.warn("ChargeFragment", "[广告(插屏)] 展示失败, 无法获取依赖界面")
            return false
        }
    }

    private val adObserver by lazy {
        Observer<Resource<AdLoadState>> { resource ->
            val currentPosition = interstitialPosition
            // Only events for this fragment's position are handled: success shows the ad, failure
            // is only logged.
            val loadPosition = resource.data.position
            if (loadPosition == currentPosition) {
                when (resource.data) {
                    is AdLoadState.Success -> {
                        if (loadPosition == currentPosition) {
                            Logger.debug("ChargeFragment", "[广告(插屏)] 加载成功")
                            showInterstitialAd()
                        }
                    }
                    is AdLoadState.Failure -> {
                        if (loadPosition == currentPosition) {
                            Logger.debug("ChargeFragment", "")
                        }
                    }
                }
            }
        }
    }

    /**
     * The same fixed position is used for loading, lookup and filtering load events, so all three
     * must match.
     */
    private val interstitialPosition: Int
        get() = 40

    private fun isInterstitialEnabled(): Boolean {
        // The interstitial runs only when the config bean's interstitialHomepage flag is true.
        val config = ConfigManager.getInstance().getConfigBean(1175) as FatTigerConfig
        return (config.interstitialHomepage).also {
            Logger.debug("ChargeFragment", "$it")
        }
    }

    private fun onStepStateNoop() {

    }

}
