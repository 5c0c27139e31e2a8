/*
 * Runs the idiom quiz screen: it shows the current stage from IdiomViewModel, limits play by a
 * daily stamina count kept in PrefManager, and lets the player earn stamina by watching a rewarded
 * ad. The stamina limit, the stamina added per ad and the daily number of ad rewards come from the
 * comma-separated keyA config of GlobalPropertyViewModel, defaulting to 10, 5 and 5. A Marker
 * event on the EventBus marks a finished stage: it spends one stamina and shows a reward dialog.
 * When that dialog is dismissed, the next stage is built and the progress bar advances, with a
 * red-envelope dialog after progress 4 and 9. The fetch button starts the ad load and
 * rewardAdObserver finishes it, showing the ad and granting stamina when it closes.
 */
package com.alnoren.quizgame.function.idiom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.cs.bd.commerce.util.e_2
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.idiom.event.Marker
import com.alnoren.quizgame.function.idiom.view.EnvelopeProgressView
import com.alnoren.quizgame.function.idiom.view.IdiomProgressLayout
import com.alnoren.quizgame.function.idiom.view.RedEnvelopeDialog
import com.alnoren.quizgame.function.idiom.view.RewardGainedDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.livedata.setLiveDataValue
import com.alnoren.quizgame.livedata.showToastResource
import kotlinx.android.synthetic.main.fragment_idiom.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import quizgame.app.R

class IdiomFragment : BaseAppFragment() {

    private val idiomViewModel by lazy {
        AppViewModelProvider.getProvider().get(IdiomViewModel::class.java)
    }
    private val globalViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    companion object {
        /**
         * Preference keys for the stamina count, the ad rewards left and the progress step;
         * KEY_LAST_STAMINA_REFRESH_TIME holds the server time in millis of the last daily reset.
         */
        const val KEY_LAST_STAMINA_REFRESH_TIME = "key_last_idiom_stamina_refresh_time"
        const val KEY_STAMINA = "key_idiom_stamina"
        const val KEY_STAMINA_REWARD_COUNT = "key_idiom_stamina_reward_count"
        const val KEY_PROGRESS = "key_idiom_progress"

        /**
         * One position is used both to load the ad and to filter load-state updates in
         * rewardAdObserver.
         */
        private const val AD_REWARD_POSITION = 47
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_idiom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This registration is paired with the unregister in onDestroyView, so Marker events only
        // arrive while the view exists, and their handler writes to views.
        EventBus.getDefault().register(this)
        AdLoader.getAdLiveData(AD_REWARD_POSITION).observe(viewLifecycleOwner, rewardAdObserver)

        initProgress()

        tv_fetch_stamina.setOnClickListener { onFetchStaminaClick() }

        grid_layout.setGridRowColumn(IdiomViewModel.SIZE_C_R, IdiomViewModel.SIZE_C_R)
        // A non-null stage must carry gridItems and options, or the !! throws; the old grid items
        // are cleared before the new ones are set.
        idiomViewModel.stage.observe(viewLifecycleOwner, Observer { stage ->
            if (stage != null) {
                grid_layout.clearItems()
                grid_layout.setGridItems(stage.gridItems!!)
                word_options_layout.setWordOptions(stage.options!!)
                e_2.b("IdiomFragment", "answer: ${stage.answer}")

                // The dismiss handler in onStageCompleteEvent builds a new stage even when stamina
                // has just reached zero, so this hides the board again.
                if (getStaminaCount() <= 0) {
                    showNoStaminaState()
                }
            }
        })
        idiomViewModel.loading.observe(viewLifecycleOwner, Observer {
            loading_view.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    override fun onStart() {
        super.onStart()

        // Running this in onStart means the daily reset check runs again each time the fragment is
        // started, not only when its view is first created.
        refreshStaminaUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Applies the once-per-server-day reset, then draws the stamina texts and picks the game or
     * no-stamina layout. Example: with config "10,5,5", stored stamina 3 and a last refresh
     * yesterday, stamina becomes 10 and rewards 5, and the current time is saved. Stamina above
     * the limit, such as 12 after ads, stays 12 on reset.
     */
    private fun refreshStaminaUi() {
        val oldConfig = globalViewModel.universalBonus.value
        val staminaConfigStr = oldConfig?.idiomConfigs?.getConfigByCrowd()?.keyA
        val splitStaminaConfig = staminaConfigStr?.split(",")
        // With no config the defaults 10, 5 and 5 apply; a config string that is present is read
        // as at least three comma-separated integers.
        val stamnaLimit = splitStaminaConfig?.get(0)?.toInt() ?: 10
        val staminaIncr = splitStaminaConfig?.get(1)?.toInt() ?: 5
        val staminaRewardCount = splitStaminaConfig?.get(2)?.toInt() ?: 5

        val lastRefreshTime = PrefManager.getInstance().get(KEY_LAST_STAMINA_REFRESH_TIME, 0L)
        val nowServerTime = ServerTime.helper.getServerTimeMillis()
        val needRefreshTime =
            !ServerTime.helper.isSameDay(lastRefreshTime, nowServerTime)
        val oldStamina = PrefManager.getInstance().get(KEY_STAMINA, stamnaLimit)
        val oldStaminaRewardCount =
            PrefManager.getInstance().get(KEY_STAMINA_REWARD_COUNT, staminaRewardCount)
        var newStamina = oldStamina
        var newStaminaRewardCount = oldStaminaRewardCount

        // Only a new day writes preferences; on the same day the stored values are shown, and a
        // missing key falls back to the config values.
        if (needRefreshTime) {
            if (oldStamina < stamnaLimit) {
                newStamina = stamnaLimit
            }
            newStaminaRewardCount = staminaRewardCount

            PrefManager.getInstance()
                .putInt(KEY_STAMINA, newStamina)
                .putInt(KEY_STAMINA_REWARD_COUNT, newStaminaRewardCount)
                .putLong(KEY_LAST_STAMINA_REFRESH_TIME, nowServerTime)
                .commit()

        }

        tv_stamina_left.text = requireContext().getString(R.string.stamina_left, newStamina)
        tv_fetch_stamina.text =
            requireContext().getString(R.string.fetch_stamina, staminaIncr)
        tv_stamina_reward_count.text =
            requireContext().getString(R.string.stamina_reward_count, newStaminaRewardCount)


        if (newStamina > 0) { //有体力，进入答题
            showGameState()
        } else { //无体力
            showNoStaminaState()
        }
    }

    /**
     * Remaining ad rewards gate the ad load. The loading flag shows the loading view until
     * rewardAdObserver clears it. The reward count is only lowered after the ad closes, in
     * addStaminaFromReward.
     */
    private fun onFetchStaminaClick() {
        if (getRewardCount() > 0) {
            idiomViewModel.loading.setLiveDataValue(true)
            AdLoader.loadAd(requireActivity(), AD_REWARD_POSITION)
            Seq103OperationStatistic.uploadData(
                operationCode = "idioms_power_click"
            )
        } else {
            showToastResource(R.string.idiom_stamina_reward_count_zero)
            Seq103OperationStatistic.uploadData(
                entrance = "2",
                operationCode = "idioms_power_result"
            )
        }
    }

    /**
     * Ignores updates for other ad positions. On failure, the toast and statistic happen only
     * while the view still exists. On success, the ad is shown only if the fragment is not hidden.
     */
    private val rewardAdObserver by lazy {
        Observer<Resource<AdLoadState>> {
            val state = it.data
            if (state.position != AD_REWARD_POSITION) {
                return@Observer
            }
            when (state) {
                is AdLoadState.Failure -> {
                    idiomViewModel.loading.setLiveDataValue(false)
                    if (view != null) {
                        showToastResource(R.string.reward_ad_load_fail)
                        Seq103OperationStatistic.uploadData(
                            entrance = "3",
                            operationCode = "idioms_power_result"
                        )
                    }
                }
                is AdLoadState.Success -> {
                    idiomViewModel.loading.setLiveDataValue(false)
                    if (!isHidden) { //当前的Fragment可见，尝试立即展示激励视频
                        tryShowRewardAd()
                    }
                }
            }
        }
    }

    /**
     * The listener is set before showAd, so stamina is granted in onAdClosed; returns false when
     * no loaded ad or ad data is available.
     */
    private fun tryShowRewardAd(): Boolean {
        val ad = AdLoader.getAd(AD_REWARD_POSITION)
        val adData = ad?.data
        if (ad != null && adData != null) {
            ad.setAdListener(object : AdBean.AdListenerAdapter() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    addStaminaFromReward()
                }
            })
            val request = AdShowRequest(requireActivity(), adData)
            AdShowUtil.showAd(request)
            return true
        }
        return false
    }

    /**
     * Reads the config the same way as refreshStaminaUi. Example: with config "10,5,5", stamina 0
     * and 5 rewards left, stamina becomes 5 and rewards 4. The added stamina is not capped at the
     * limit.
     */
    private fun addStaminaFromReward() {
        val idiomConfig = globalViewModel.universalBonus.value
        val staminaConfigStr = idiomConfig?.idiomConfigs?.getConfigByCrowd()?.keyA
        val splitStaminaConfig = staminaConfigStr?.split(",")
        val stamnaLimit = splitStaminaConfig?.get(0)?.toInt() ?: 10
        val staminaIncr = splitStaminaConfig?.get(1)?.toInt() ?: 5
        val staminaRewardCount = splitStaminaConfig?.get(2)?.toInt() ?: 5

        //增加体力
        val oldStamina = PrefManager.getInstance().get(KEY_STAMINA, stamnaLimit)
        var newStamina = oldStamina + staminaIncr

        //奖励次数-1
        val oldStaminaRewardCount =
            PrefManager.getInstance().get(KEY_STAMINA_REWARD_COUNT, staminaRewardCount)
        val newStaminaRewardCount = oldStaminaRewardCount - 1

        // The texts are updated before the new values are committed to preferences.
        tv_stamina_left.text = requireContext().getString(R.string.stamina_left, newStamina)
        tv_fetch_stamina.text =
            requireContext().getString(R.string.fetch_stamina, staminaIncr)
        tv_stamina_reward_count.text =
            requireContext().getString(R.string.stamina_reward_count, newStaminaRewardCount)

        PrefManager.getInstance()
            .putInt(KEY_STAMINA, newStamina)
            .putInt(KEY_STAMINA_REWARD_COUNT, newStaminaRewardCount)
            .commit()

        // 有体力，进入答题
        showGameState()
        Seq103OperationStatistic.uploadData(
            entrance = "1",
            operationCode = "idioms_power_result"
        )
    }

    /**
     * Reads through getStaminaCount, so a missing key counts as the config limit. Example: 3
     * becomes 2.
     */
    private fun consumeStamina() {
        val oldStamina = getStaminaCount()
        val newStamina = oldStamina - 1

        tv_stamina_left.text = requireContext().getString(R.string.stamina_left, newStamina)
        PrefManager.getInstance().putInt(KEY_STAMINA, newStamina)
            .commit()
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the Marker.
     */
    @Subscribe
    fun onStageCompleteEvent(event: Marker) {
        //消耗体力
        consumeStamina()

        //更新进度
        val oldProgress = PrefManager.getInstance().get(KEY_PROGRESS, 0)
        // Stages left until the next envelope step. Example: progress 2 gives 2, 4 gives 0, and 7
        // gives 9 − 7 = 2.
        val remindCount: Int
        if (oldProgress <= 4) {
            remindCount = 4 - oldProgress
        } else {
            remindCount = 9 - oldProgress
        }
        val rewardGainedDialog = RewardGainedDialog(
            requireActivity(),
            getEntrance(),
            remindCount,
            getRewardAmount()
        )
        // oldProgress was read before advanceProgress runs, so the envelope appears when the stage
        // just finished was at step 4 or 9; the next stage is built before the progress moves.
        rewardGainedDialog.setDismissCallback { _, _ ->
            //更新进度
            if (oldProgress == 4 || oldProgress == 9) { // 红包
                showRedEnvelopeDialog()
            }
            idiomViewModel.createStage(requireContext())
            advanceProgress()
        }
        rewardGainedDialog.show()

    }

    /**
     * keyB is a "min,max" pair and the result is random within that inclusive range. The defaults
     * of 25 and 25 always give 25.
     */
    private fun getRewardAmount(): Int {
        val idiomConfig = globalViewModel.universalBonus.value
        val configStr = idiomConfig?.idiomConfigs?.getConfigByCrowd()?.keyB
        val split = configStr?.split(",")
        val limit = split?.get(0)?.toInt() ?: 25
        val limit2 = split?.get(1)?.toInt() ?: 25
        return (limit..limit2).random()
    }

    private fun showNoStaminaState() {
        iv_no_stamina_head.visibility = View.VISIBLE
        tv_no_stamina.visibility = View.VISIBLE
        // The message depends on whether any ad rewards are left today.
        tv_no_stamina.setText(if (getRewardCount() > 0) R.string.idiom_no_stamina else R.string.idiom_stamina_reward_count_zero)
        grid_layout.visibility = View.GONE
        word_options_layout.visibility = View.GONE
    }

    private fun showGameState() {
        iv_no_stamina_head.visibility = View.GONE
        tv_no_stamina.visibility = View.GONE
        grid_layout.visibility = View.VISIBLE
        word_options_layout.visibility = View.VISIBLE
        // A stage is only built when none exists, so switching back to the game keeps the stage in
        // progress.
        if (idiomViewModel.stage.value == null) {
            idiomViewModel.createStage(requireContext())
        }
    }

    /**
     * Same fallback as refreshStaminaUi: a missing stamina key counts as the config limit, or 10.
     */
    private fun getStaminaCount(): Int {
        val idiomConfig = globalViewModel.universalBonus.value
        val staminaConfigStr = idiomConfig?.idiomConfigs?.getConfigByCrowd()?.keyA
        val splitStaminaConfig = staminaConfigStr?.split(",")
        val stamnaLimit = splitStaminaConfig?.get(0)?.toInt() ?: 10
        return PrefManager.getInstance().get(KEY_STAMINA, stamnaLimit)
    }

    /**
     * A missing reward-count key counts as the third config field, or 5.
     */
    private fun getRewardCount(): Int {
        val idiomConfig = globalViewModel.universalBonus.value
        val staminaConfigStr = idiomConfig?.idiomConfigs?.getConfigByCrowd()?.keyA
        val splitStaminaConfig = staminaConfigStr?.split(",")
        val staminaRewardCount = splitStaminaConfig?.get(2)?.toInt() ?: 5
        return PrefManager.getInstance().get(KEY_STAMINA_REWARD_COUNT, staminaRewardCount)
    }

    /**
     * Restores the saved progress step onto the progress bar when the view is created.
     */
    private fun initProgress() {
        val curProgress = PrefManager.getInstance().get(KEY_PROGRESS, 0)
        val gameProgress = game_progress
        gameProgress.setViewStages()
        gameProgress.setStageProgress(curProgress)
    }

    /**
     * The number of steps is the child count of ll_container, and progress wraps to 0 after the
     * last step. Example with 10 children: step 9 becomes 10, which is more than 9, so it goes to
     * 0 and the bar is reset before being set to 0.
     */
    private fun advanceProgress() {
        //更新进度
        val progressItemCount =
            game_progress.findViewById<LinearLayout>(R.id.ll_container).childCount
        var curProgress = PrefManager.getInstance().get(KEY_PROGRESS, 0)
        curProgress += 1
        if (curProgress > progressItemCount - 1) { //进度重置
            curProgress = 0
        }
        val gameProgress = game_progress
        if (curProgress > 0) {
            gameProgress.setStageProgress(curProgress)
        } else {
            gameProgress.resetProgress()
            gameProgress.setStageProgress(curProgress)
        }
        PrefManager.getInstance().putInt(KEY_PROGRESS, curProgress).commit()
    }

    private fun showRedEnvelopeDialog() {
        val redEnvelopeDialog =
            RedEnvelopeDialog(requireActivity(), getEntrance())
        // This callback runs after the dismiss handler has already called advanceProgress, so the
        // stored step minus one is the envelope step just reached. Example: old step 4 is stored
        // as 5, so step 4 is marked open.
        redEnvelopeDialog.setOnOpenedCallback {
            val gameProgressBar = view?.findViewById<IdiomProgressLayout>(R.id.game_progress)
            gameProgressBar?.let { iProgress ->
                val oldProgress = PrefManager.getInstance().get(KEY_PROGRESS, 0)
                val curProgress = oldProgress - 1
                // When progress has wrapped to 0, the result is −1 and no envelope is marked.
                if (curProgress < 0) {
                    return@let
                }
                iProgress.setEnvelopeState(
                    curProgress,
                    EnvelopeProgressView.OPEN
                )
            }
        }
        redEnvelopeDialog.show()

    }
}
