/*
 * Runs the step screen: it picks a normal or long layout from the aspect ratio, wires buttons to
 * games, withdraw and rule dialogs, and drives three envelope managers. onViewCreated binds
 * clicks, builds the managers, then subscribes to view models. The managers start only once the
 * bonus rule LiveData gives a non-null value, and their pending counts feed refreshRewardButton.
 * Step counts from StepHelper and the current step envelope decide what the step and reward labels
 * show. Coin updates set the balance and the withdraw progress bar, and activity or net-profit
 * changes may show an interstitial ad, loading one first when none is ready.
 */
package com.alnoren.quizgame.function.step

import android.os.Bundle
import android.util.SizeF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.FunctionType
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.FatTigerConfig
import com.alnoren.quizgame.dialog.StepRuleDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.dialog.WithdrawDialog
import com.alnoren.quizgame.livedata.cancelShakeAnimation
import com.alnoren.quizgame.livedata.showToast
import com.alnoren.quizgame.livedata.startShakeAnimation
import com.alnoren.quizgame.function.flopcard.FlopActivity
import com.alnoren.quizgame.function.flopcard.FlopCardManager
import com.alnoren.quizgame.function.main.MainViewModel
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.redpacketrain.RedPacketRainActivity
import com.alnoren.quizgame.function.redpacketrain.RedPacketRainManager
import com.alnoren.quizgame.function.shake.ShakeActivity
import com.alnoren.quizgame.function.signin.SignInManager
import com.alnoren.quizgame.function.step.sensor.StepHelper
import com.alnoren.quizgame.function.step.view.FloatEnvelopeView
import com.alnoren.quizgame.function.step.view.StepEnvelopeView
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawItem
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.net.bean.CoinInfo
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.threemeals.MealPackManager
import com.alnoren.quizgame.view.StepWithdrawProgressBar
import quizgame.app.R

/**
 * 步数页面
 *
 */
class StepFragment : BaseAppFragment() {

    companion object {
        /**
         * Log tag passed to every Logger call in this fragment.
         */
        private const val TAG = "Step_Fragment"
    }

    /**
     * Map from view id to looked-up view, created on first use by findCachedViewById and emptied
     * in onDestroyView so a recreated view never gets children of the old one.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set in onViewCreated; onHiddenChanged checks it because reading the lateinit
     * envFullScreenMgr before initEnvManagers runs would throw.
     */
    private var viewCreated = false
    /**
     * Becomes true on the first non-null bonus rule; openRuleDialog then takes its step count and
     * coin from EnvelopeRules instead of the fixed defaults.
     */
    private var hasBonusRule = false
    /**
     * These view models come from AppViewModelProvider rather than this fragment's own scope, and
     * each is fetched on first access.
     */
    private val globalPropertyVm by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }
    private val withdrawVm by lazy {
        AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java)
    }
    private val netProfitVm by lazy {
        AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java)
    }
    /**
     * Each call builds a new provider, but it is scoped to the host activity, so it returns that
     * activity's MainViewModel; requireActivity throws if the fragment is detached.
     */
    private fun getNavigationViewModel() = ViewModelProvider(requireActivity())[MainViewModel::class.java]
    /**
     * The three lateinit managers are assigned in initEnvManagers and must not be touched before
     * onViewCreated.
     */
    private lateinit var envFloatMgr: EnvFloatMgr
    private lateinit var envStepMgr: StepEnvelopeManager
    private lateinit var envFullScreenMgr: EnvFullScreenMgr
    /**
     * Unreceived floating envelope count; any positive sum with pendingRewardExtra puts the reward
     * button in its collect state and makes onRewardClick try to receive first.
     */
    private var pendingRewardCount = 0
    /**
     * Last value from envStepMgr.visibleState, added to pendingRewardCount for that sum.
     */
    private var pendingRewardExtra = 0
    /**
     * Latest step count from StepHelper; zero selects the tap-to-claim branch in refreshStepCount.
     */
    private var stepCount = 0L
    /**
     * Coin LiveData currently observed, kept so its observers can be removed when a new user is
     * emitted.
     */
    private var coinInfoSource: LiveData<CoinInfo>? = null

    /**
     * Built once, so every load registers the same instance; LiveData ignores re-adding an
     * observer already attached to the same owner. Only states for this fragment's ad position are
     * handled, and a success shows the ad at once.
     */
    private val interstitialObserver by lazy {
        Observer<Resource<AdLoadState>> { res ->
            val loadState = res.data
            if (loadState.position == getInterstitialPosition()) {
                if (loadState is AdLoadState.Success) {
                    Logger.debug(TAG, "[广告(插屏)] 加载成功")
                    showInterstitialAd()
                } else if (loadState is AdLoadState.Failure) {
                    Logger.debug(TAG, "")
                }
            }
        }
    }

    // 缓存查找过的 View，找不到根 View 时返回 null
    override fun findCachedViewById(viewId: Int): View? {
        val viewCache = viewCache ?: HashMap<Int, View?>().also {
            this.viewCache = it
        }
        // A cached null counts as a miss, so an id that was not found is searched again on each
        // call.
        var view = viewCache[viewId]
        if (view == null) {
            // Without a root view (before onCreateView or after the view is destroyed) it returns
            // null and caches nothing.
            view = view ?: this.view ?: return null
            view = view.findViewById(viewId)
            viewCache[viewId] = view
        }
        return view
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 优先使用容器尺寸，否则使用屏幕尺寸
        val width = container?.width?.toFloat() ?: 0f
        val height = container?.height?.toFloat() ?: 0f
        // A container that has not been laid out reports zero size, so a non-positive width or
        // height falls back to the screen size.
        val screenSize = if (container != null && width > 0 && height > 0) {
            SizeF(width, height)
        } else {
            SizeF(ScreenUtils.getScreenWidth().toFloat(), ScreenUtils.getScreenHeight().toFloat())
        }

        // Width over height picks the layout: 1080x1920 gives 0.5625, at least 0.56, so the normal
        // layout; 1080x2340 gives about 0.46, so the long layout.
        val ratio = screenSize.width / screenSize.height
        return if (ratio >= 0.56F) {
            // 普通界面
            Logger.debug(TAG, "[界面] 使用一般界面: size[${screenSize.width}, ${screenSize.height}] ratio[$ratio]")
            inflater.inflate(R.layout.fragment_step, container, false)
        } else {
            Logger.debug(TAG, "[界面] 使用长屏界面: size[${screenSize.width}, ${screenSize.height}] ratio[$ratio]")
            inflater.inflate(R.layout.fragment_step_long, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The three calls below depend on order: clicks and managers look views up through
        // findCachedViewById, and observeViewModels uses the managers, so initEnvManagers must
        // come before it.
        viewCreated = true
        bindClickListeners()
        initEnvManagers()
        observeViewModels()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the full-screen manager together with the view; the cache is cleared so the
        // next view is looked up afresh.
        envFullScreenMgr.release()
        clearFindViewByIdCache()
    }

    override fun onStart() {
        super.onStart()
        // Re-evaluated on each start because the remaining game counts it reads may change while
        // the screen is away.
        refreshRewardButton()
    }

    override fun onResume() {
        super.onResume()
        // Hidden fragments still receive onResume, so the sign-in dialog is shown only while this
        // one is visible.
        if (!isHidden) {
            showSignInDialog()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Full-screen envelopes pause and resume with fragment visibility, guarded because the
        // manager exists only after onViewCreated.
        if (viewCreated) {
            if (hidden) {
                envFullScreenMgr.pause()
            } else {
                envFullScreenMgr.resume()
            }
        }
    }

    private fun bindClickListeners() {
        (findCachedViewById(R.id.ll_step_reward_rule) as LinearLayoutCompat).setOnClickListener {
            openRuleDialog()
        }
        (findCachedViewById(R.id.iv_step_reward) as ImageView).setOnClickListener {
            onRewardClick()
        }
        // 摇一摇
        (findCachedViewById(R.id.iv_btn_shake_env) as ImageView).setOnClickListener {
            showShakeGame(true)
        }
        // 三餐
        (findCachedViewById(R.id.btn_btn_three_meals) as ImageView).setOnClickListener {
            showThreeMeals(true)
        }
        // Type 1 marks the top coin area and type 2 the progress bar entries;
        // handleWithdrawClickInternal reports each differently and passes the type on to
        // WithdrawDialog.
        findCachedViewById(R.id.layout_top_coin)!!.setOnClickListener {
            handleWithdrawClickInternal(1)
        }

        // 提现
        (findCachedViewById(R.id.iv_envelope_step_pb) as ImageView).setOnClickListener {
            handleWithdrawClickInternal(2)
        }
        (findCachedViewById(R.id.pb_step_withdraw) as StepWithdrawProgressBar).setOnClickListener {
            handleWithdrawClickInternal(2)
        }
        (findCachedViewById(R.id.iv_btn_lucky_rp) as ImageView).setOnClickListener {
            // 幸运红包
            showFlopCard(true)
        }
        (findCachedViewById(R.id.iv_btn_rain_rp) as ImageView?)?.setOnClickListener {
            // 红包雨
            showRedPacketRain(true)
        }
        // 屏幕适配
        val statusBarHeight = ScreenUtils.getStatusBarHeight(activity)
        Logger.info(TAG, "$statusBarHeight")
        // Only when a status bar height is reported does the spacer get a bottom margin from
        // sw_186dp; its other margins are set to zero.
        if (statusBarHeight > 0) {
            val marginBottom = resources.getDimension(R.dimen.sw_186dp).toInt()
            findCachedViewById(R.id.space)!!.apply {
                val lp = layoutParams as ViewGroup.MarginLayoutParams

                lp.setMargins(0, 0, 0, marginBottom)
                layoutParams = lp
            }
        }
    }

    private fun initEnvManagers() {
        // Refreshes meal pack data, then builds the three managers; none of them is started here,
        // as that waits for the bonus rule.
        MealPackManager.refresh()

        val envViews = arrayOf(
            findCachedViewById(R.id.fev_1) as FloatEnvelopeView,
            findCachedViewById(R.id.fev_2) as FloatEnvelopeView,
            findCachedViewById(R.id.fev_3) as FloatEnvelopeView,
            findCachedViewById(R.id.fev_4) as FloatEnvelopeView
        )
        envFloatMgr = EnvFloatMgr(this, envViews)

        // The callback gets the step envelope's visibility, passes index 3 and its inverse to
        // envFloatMgr.updateOpenState, then redraws the step labels.
        envStepMgr = StepEnvelopeManager(
            this,
            findCachedViewById(R.id.sev) as StepEnvelopeView
        ) { visible ->
            envFloatMgr.updateOpenState(3, !visible)
            refreshStepCount()
        }

        envFullScreenMgr = EnvFullScreenMgr(this)
    }

    /**
     * Picks one of three displays. An available envelope with zero steps shows its target as +N on
     * the step label, and tapping it consumes with code 1. An available envelope with fewer steps
     * than its target shows the count plus a +N reward label that consumes with code 2. Otherwise
     * only the count shows. With target 500: 0 steps shows "+500"; 120 steps shows "120" and
     * "+500"; 600 steps shows "600".
     */
    private fun refreshStepCount() {
        val stepEnv = envStepMgr
        val sevBean = stepEnv.currentEnvelope
        if (sevBean?.isAvailable() == true && stepCount == 0L) {
            (findCachedViewById(R.id.tv_reward) as TextView).visibility = View.INVISIBLE
            (findCachedViewById(R.id.tv_step_count) as TextView).text = "+${sevBean.getTargetSteps()}"
            (findCachedViewById(R.id.tv_step_count) as TextView).setOnClickListener {
                // Checked again at tap time, since the envelope may have been used after the
                // listener was set.
                if (sevBean.isAvailable()) {
                    stepEnv.consumeEnvelope(1)
                }
            }
        } else if (sevBean?.isAvailable() == true &&
            stepCount < (envStepMgr.currentEnvelope?.getTargetSteps() ?: -1)
        ) {
            (findCachedViewById(R.id.tv_reward) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_reward) as TextView).text = "+${sevBean.getTargetSteps()}"
            (findCachedViewById(R.id.tv_step_count) as TextView).text = stepCount.toString()
            (findCachedViewById(R.id.tv_step_count) as TextView).setOnClickListener { }
            (findCachedViewById(R.id.tv_reward) as TextView).setOnClickListener {
                // Checked again on tap; in this state the step label got an empty listener just
                // above, so only the reward label claims.
                if (sevBean.isAvailable()) {
                    stepEnv.consumeEnvelope(2)
                }
            }
        } else {
            (findCachedViewById(R.id.tv_reward) as TextView).visibility = View.INVISIBLE
            (findCachedViewById(R.id.tv_step_count) as TextView).text = stepCount.toString()
        }
    }

    private fun observeViewModels() {
        // Every observer below uses the view lifecycle, so all are dropped when the view is
        // destroyed.
        val viewLifecycleOwner = viewLifecycleOwner
        // 监听金币变化
        getUserViewModel().userInfoLiveData.observe(viewLifecycleOwner, Observer { user ->
            if (user == null) {
                return@Observer
            }

            // One coin observer: the one on the user emitted before is dropped.
            coinInfoSource?.removeObservers(viewLifecycleOwner)
            coinInfoSource = user.coinInfoLiveData
            // Each coin emission sets the balance, with 0 for null, and then registers a one-shot
            // observer on the withdraw list.
            user.coinInfoLiveData.observe(viewLifecycleOwner, Observer { coinInfo ->
                // 持有金币
                (findCachedViewById(R.id.tv_coin) as TextView).text =
                    (coinInfo?.existingCoin ?: 0).toString()

                // The observer removes itself after its first call, so progress is recomputed once
                // with this coinInfo; if the list already holds a value and the owner is active,
                // it fires right away.
                withdrawVm.withdrawItems.observe(
                    viewLifecycleOwner,
                    object : Observer<ArrayList<WithdrawItem>> {
                        override fun onChanged(list: ArrayList<WithdrawItem>) {
                            // 更新下
                            updateWithdrawProgress(coinInfo)
                            withdrawVm.withdrawItems.removeObserver(this)
                        }
                    }
                )
            })
        })

        StepHelper.getStepLiveData().observe(viewLifecycleOwner, Observer {
            // Stores the step count before redrawing, since refreshStepCount reads the field.
            stepCount = it.stepCount
            refreshStepCount()
        })
        // 等待规则信息
        EnvelopeRules.getBonusRule().observe(viewLifecycleOwner, Observer { data ->
            if (data == null) {
                return@Observer
            }
            // The managers are started, and their count observers attached, only after a non-null
            // rule arrives.
            hasBonusRule = true

            envFloatMgr.start()
            envStepMgr.start()
            envFullScreenMgr.start()
            // 浮动环境红包
            envFloatMgr.getUnreceivedCount().observe(
                viewLifecycleOwner,
                Observer { count ->
                    pendingRewardCount = count
                    // Each count change redraws the reward button from the new sum.
                    refreshRewardButton()
                }
            )
            // 步数环境红包
            envStepMgr.visibleState.observe(
                viewLifecycleOwner,
                Observer { count ->
                    pendingRewardExtra = count
                    refreshRewardButton()
                }
            )
        })

        globalPropertyVm.signInInfo.observe(viewLifecycleOwner, Observer {
            // 签到信息
            showSignInDialog()
        })

        globalPropertyVm.commonActivity.observe(viewLifecycleOwner, Observer {
            // Activity changes refresh the step envelope and, when net profit exists, try an
            // interstitial.
            envStepMgr.refreshEnvelope()
            if (netProfitVm.hasNetProfit()) {
                tryShowInterstitial()
            }
        })

        netProfitVm.netProfitChanged().observe(viewLifecycleOwner, Observer {
            if (it) {
                // Only a true emission triggers the ad attempt.
                tryShowInterstitial()
            }
        })
    }

    /**
     * The collect state wins whenever any envelope is pending. Otherwise the button reads "try
     * more games" if any of six sources (rain, flop, shake, meals, idiom, turntable) has uses
     * left, and turns grey only when all six are used up.
     */
    private fun refreshRewardButton() {
        // 有未领取的环境红包，显示领取
        if (pendingRewardCount + pendingRewardExtra > 0) {
            (findCachedViewById(R.id.iv_step_reward) as ImageView).setImageResource(
                R.drawable.btn_step_get_reward
            )
            (findCachedViewById(R.id.tv_step_reward_label) as TextView).text =
                resources.getString(R.string.get_reward)
            return
        }

        // 红包雨
        val rainCount = RedPacketRainManager.remainRpRainTimes.value ?: 0
        // 幸运翻牌
        val flopCount = FlopCardManager.remainingFlops.value ?: 0
        // 摇一摇
        val shakeCount = ShakeActivity.getRemainingTimes()
        // 三餐
        val mealCount = MealPackManager.unreceivedCount.value ?: 0
        if (shakeCount <= 0 && rainCount <= 0 && flopCount <= 0 &&
            mealCount <= 0 &&
            !hasIdiomStamina() && // 成语挑战
            !hasTurntableTimes()
        ) { // 转盘
            (findCachedViewById(R.id.iv_step_reward) as ImageView).setImageResource(
                R.drawable.btn_step_get_reward_disanble
            )
            (findCachedViewById(R.id.tv_step_reward_label) as TextView).text =
                resources.getString(R.string.get_reward_later)
        } else {
            (findCachedViewById(R.id.iv_step_reward) as ImageView).setImageResource(
                R.drawable.btn_step_get_reward
            )
            (findCachedViewById(R.id.tv_step_reward_label) as TextView).text =
                resources.getString(R.string.try_more_game)
        }
    }

    fun hasIdiomStamina(): Boolean {
        // Reads stored idiom stamina; until the key is written this returns true, so the reward
        // button and onRewardClick treat idiom as available.
        return if (PrefManager.getInstance().contains("key_idiom_stamina")) {
            (
                PrefManager.getInstance()
                    .get("key_idiom_stamina", 0)
                ).toInt() > 0
        } else {
            // 没有记录时视为有次数
            true
        }
    }

    fun hasTurntableTimes(): Boolean {
        // Same rule as hasIdiomStamina for turntable uses: a missing key counts as uses left.
        return if (PrefManager.getInstance().contains("key_turntable_lottery_remaining_times")) {
            (
                PrefManager.getInstance()
                    .get("key_turntable_lottery_remaining_times", 0)
                ).toInt() > 0
        } else {
            // 没有记录时视为有次数
            true
        }
    }

    /**
     * The target is the first withdraw item in list order with status 0 or 1 and a channel other
     * than 6, and progress is the balance capped at that target. With a target of 5000, a balance
     * of 3000 shows 3000/5000 and stops the shake; a balance of 7000 caps at 5000, equals max and
     * starts the shake.
     */
    private fun updateWithdrawProgress(coinInfo: CoinInfo?) {
        // A null or zero balance resets the bar to 0 and leaves any shake animation as it is.
        if (coinInfo == null || coinInfo.existingCoin == 0) {
            (findCachedViewById(R.id.pb_step_withdraw) as StepWithdrawProgressBar).progress = 0

            Logger.info(TAG, "无法获取数据, 返回")
            return
        }
        val items = withdrawVm.withdrawItems.value
        val currCoin = coinInfo.existingCoin
        val minCoin = items?.filter { (it.status == 0 || it.status == 1) && it.channel != 6 }
            ?.firstOrNull()?.coinAmount
        if (minCoin != null) {
            Logger.info(TAG, "$currCoin, 可提现最小金额：$minCoin")
            val pb = findCachedViewById(R.id.pb_step_withdraw) as StepWithdrawProgressBar
            pb.max = minCoin
            pb.progress = currCoin.coerceAtMost(minCoin)
            if (pb.progress == pb.max) {
                // 开始抖动
                (findCachedViewById(R.id.iv_envelope_step_pb) as ImageView)
                    .startShakeAnimation(25F, 1500, true)
                (findCachedViewById(R.id.tv_coin_withdraw) as TextView)
                    .startShakeAnimation(5F, 1500, true)
            } else {
                // 停止抖动
                (findCachedViewById(R.id.iv_envelope_step_pb) as ImageView).cancelShakeAnimation()
                (findCachedViewById(R.id.tv_coin_withdraw) as TextView).cancelShakeAnimation()
            }
        } else {
            // With no eligible item, the bar and the animations keep their previous state.
            Logger.info(TAG, "无法获取可提现最小金额")
        }
    }

    /**
     * Priority runs pending envelopes, idiom, turntable, rain, flop, shake, then meals; the first
     * with uses left is opened and reported. If none has uses left, a toast is formatted with
     * envFloatMgr.getMinCanReceiveTime().
     */
    private fun onRewardClick() {
        AnalyticsEvents.trackEarnCoinsClick(6)
        if (pendingRewardCount + pendingRewardExtra > 0) {
            // 点击领取环境红包，并记录
            if (envFloatMgr.tryReceive() || envStepMgr.consume()) {
                AnalyticsEvents.trackStepClick(4, 1)
                return
            }
        }

        if (hasIdiomStamina()) {
            // Setting the activity-scoped target function lets the host switch to the idiom
            // feature.
            getNavigationViewModel().getTargetFunction().value = FunctionType.IDIOM
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        if (hasTurntableTimes()) {
            getNavigationViewModel().getTargetFunction().value = FunctionType.TURNTABLE
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        val rainCount = RedPacketRainManager.remainRpRainTimes.value ?: 0
        if (rainCount > 0) {
            showRedPacketRain(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        val flopCount = FlopCardManager.remainingFlops.value ?: 0
        if (flopCount > 0) {
            showFlopCard(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        if (ShakeActivity.getRemainingTimes() > 0) {
            showShakeGame(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        if ((MealPackManager.unreceivedCount.value ?: 0) > 0) {
            showThreeMeals(false)
            AnalyticsEvents.trackStepClick(4, 2)
            return
        }

        // 无资格或未到时间
        val tips = getString(R.string.step_main_button_tips, envFloatMgr.getMinCanReceiveTime())
        showToast(tips)
    }

    /**
     * report is true for direct button taps, which also log earn-coins and hot-activity clicks;
     * onRewardClick passes false because it logs its own event.
     */
    private fun showRedPacketRain(report: Boolean) {
        if (report) {
            AnalyticsEvents.trackEarnCoinsClick(10)
            AnalyticsEvents.trackHotActivityClick(3)
        }
        activity?.let {
            RedPacketRainActivity.start(it)
        }
    }

    private fun showFlopCard(report: Boolean) {
        if (report) {
            AnalyticsEvents.trackEarnCoinsClick(11)
            AnalyticsEvents.trackHotActivityClick(4)
        }
        activity?.let {
            FlopActivity.start(it)
        }
    }

    private fun showShakeGame(report: Boolean) {
        if (report) {
            AnalyticsEvents.trackEarnCoinsClick(7)
            AnalyticsEvents.trackHotActivityClick(1)
        }
        activity?.let {
            ShakeActivity.start(it, if (report) "" else "")
        }
    }

    /**
     * The last dialog argument is "1" for a direct tap and "2" through the reward button; an
     * unknown user id becomes an empty string.
     */
    private fun showThreeMeals(report: Boolean) {
        if (report) {
            AnalyticsEvents.trackEarnCoinsClick(8)
            AnalyticsEvents.trackHotActivityClick(2)
        }
        activity?.let {
            ThreeMealsDialog(
                it,
                getEntrance(),
                getUserViewModel().getUserId() ?: "",
                if (report) "1" else "2"
            ).show()
        }
    }

    private fun openRuleDialog() {
        AnalyticsEvents.trackEarnCoinsClick(5)
        AnalyticsEvents.trackClickInducementShow(3)
        activity?.let {
            // Before any bonus rule has arrived, the dialog shows the fixed STEPS_PER_ENVELOPE and
            // StepRewardTable.baseReward.
            val rulePair = if (hasBonusRule) {
                EnvelopeRules.getRuleStepCount() to EnvelopeRules.getRuleCoin(0F)
            } else {
                EnvelopeRules.STEPS_PER_ENVELOPE to StepRewardTable.baseReward
            }

            StepRuleDialog(it, getEntrance(), rulePair.first, rulePair.second).show()
        }
    }

    private fun showSignInDialog() {
        activity?.let {
            // createSignInDialog may return null, and then nothing is shown; this runs from
            // onResume and from sign-in info updates.
            val dialog = SignInManager.createSignInDialog(
                it,
                getEntrance()
            )
            dialog?.show()
        }
    }

    private fun handleWithdrawClickInternal(type: Int) {
        // Any other type returns before the dialog opens.
        when (type) {
            1 -> {
                AnalyticsEvents.trackEarnCoinsClick(1)
            }
            2 -> {
                val pb = findCachedViewById(R.id.pb_step_withdraw) as StepWithdrawProgressBar
                val progress = pb.progress
                val max = pb.max
                AnalyticsEvents.trackHomeClick(
                    9,
                    if (progress == max) "1" else "2"
                )
            }
            else -> return
        }
        activity?.let {
            WithdrawDialog(
                it,
                getEntrance(),
                "$type"
            ).show()
        }
    }

    /**
     * Does nothing when the config flag is off; otherwise it shows a ready ad, or starts a load
     * whose success callback shows it.
     */
    private fun tryShowInterstitial() {
        if (!isInterstitialEnabled()) {
            return
        }

        if (!showInterstitialAd()) {
            loadInterstitial()
        }
    }

    private fun loadInterstitial() {
        val activity = activity ?: return
        val position = getInterstitialPosition()
        // 获取是否正在加载中状态
        if (!AdLoader.isLoading(position)) {
            Logger.debug(TAG, "")
            // 加载广告
            AdLoader.loadAd(activity, position)
            AdLoader.getAdLiveData(position)
                .observe(viewLifecycleOwner, interstitialObserver)
        }
    }

    /**
     * Returns true only when an ad bean with non-null data exists and is handed to AdShowUtil;
     * false tells tryShowInterstitial to load one.
     */
    private fun showInterstitialAd(): Boolean {
        val activity = activity ?: run {
            Logger.warn(TAG, "[广告(插屏)] 展示失败, 无法获取依赖界面")
            return false
        }
        Logger.debug(TAG, "")
        val position = getInterstitialPosition()
        val adBean = AdLoader.getAd(position) ?: run {
            Logger.warn(TAG, "[广告(插屏)] 展示失败, 没有广告数据")
            return false
        }
        adBean.data
            ?.let { ad ->
                Logger.debug(TAG, "[广告(插屏)] 展示成功")
                AdShowUtil.showAd(
                    AdShowRequest(
                        activity,
                        ad
                    )
                )
                return true
            }
        Logger.warn(TAG, "")
        return false
    }

    private fun isInterstitialEnabled(): Boolean {
        // Reads the homepage interstitial flag from the config bean with this id; the cast throws
        // if that bean has another type.
        val config = ConfigManager.getInstance().getConfigBean(1175) as FatTigerConfig
        val res = config.interstitialHomepage
        Logger.debug(TAG, "$res")
        return res
    }

    /**
     * One fixed position shared by the load check, the ad LiveData, showing and the observer's
     * filter.
     */
    private fun getInterstitialPosition(): Int = 40
}
