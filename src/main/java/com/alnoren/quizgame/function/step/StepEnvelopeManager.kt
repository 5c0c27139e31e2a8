/*
 * Ties a step-count feed to an envelope bubble view. Each step update from StepHelper is checked
 * against EnvelopeRules; a matching envelope becomes currentEnvelope, enables the view with its
 * reward value, and reports visibility through visibleState and the callback. Nothing is evaluated
 * until start() is called. Tapping the view or calling consume() opens a FloatEnvelopeDialog on
 * the main thread. A finished video computes the coin reward, re-evaluates the envelope and, for
 * non-new-user envelopes, shows an AddCoinDialog, with analytics fired at each stage.
 */
package com.alnoren.quizgame.function.step

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.FloatEnvelopeDialog
import com.alnoren.quizgame.function.step.EnvelopeRules.Envelope
import com.alnoren.quizgame.function.step.sensor.StepHelper
import com.alnoren.quizgame.function.step.view.StepEnvelopeView
import com.alnoren.quizgame.livedata.postOnMain
import com.alnoren.quizgame.livedata.setLiveDataValue
import com.alnoren.quizgame.statistic.AnalyticsEvents
import java.lang.ref.WeakReference

class StepEnvelopeManager(
    fragment: BaseAppFragment,
    view: StepEnvelopeView,
    private val onViewVisibleChange: (Boolean) -> Unit
) {

    companion object {
        private const val TAG = "Step_StepEnvelope_Manager"
    }

    private val envelopeView = view

    /**
     * Held weakly so the manager does not keep the activity alive; both dialogs check it and only
     * log a warning when it is gone, finishing or destroyed.
     */
    private val activityRef = WeakReference<FragmentActivity>(fragment.activity)

    private val pageName = fragment.getEntrance()

    /**
     * Holds the latest step count from StepHelper. refreshEnvelope re-evaluates against it, and
     * analytics report it.
     */
    private var lastStepCount = 0L

    private var started = false

    /**
     * Written only by updateEnvelope, and null whenever EnvelopeRules finds nothing for the last
     * step count.
     */
    var currentEnvelope: Envelope? = null
        private set

    // 1 while an envelope is available, 0 otherwise
    val visibleState = MutableLiveData(0)

    init {
        // Bound to the fragment's view lifecycle; updates arriving before start() only record the
        // count, because updateEnvelope ignores them.
        StepHelper.getStepLiveData().observe(fragment.viewLifecycleOwner, Observer {
            lastStepCount = it.stepCount
            updateEnvelope(it.stepCount)
        })
        view.setOnClickListener {
            // Type 3 matches neither 1 nor 2, so a tap is labelled 1 or 2 by whether the envelope
            // is for a new user.
            consumeEnvelope(3)
        }
    }

    /**
     * Only the first call resets EnvelopeRules and evaluates the last known step count; later
     * calls do nothing.
     */
    fun start() {
        if (!started) {
            started = true
            EnvelopeRules.reset()
            Logger.info(TAG, "启动管理器")
            refreshEnvelope()
        }
    }

    /**
     * Unlike consumeEnvelope, this does not require the view to be visible; it reports source 2
     * and opens the dialog with isBubbleClick false. It returns false when not started or when no
     * envelope exists.
     */
    fun consume(): Boolean {
        if (!started) {
            Logger.warn(TAG, "消费失败, 管理器未启动")
            return false
        }
        val envelope = currentEnvelope
        if (envelope != null) {
            Logger.info(TAG, "消费开始, 存在可消费对象")
            showConsumeDialog(envelope, false)
            val label = if (envelope.isNewUser()) {
                1
            } else {
                2
            }
            AnalyticsEvents.trackStepBubbleClick(
                label, lastStepCount,
                envelope.level(), 2,
                envelope.id())
        } else {
            Logger.warn(TAG, "消费失败, 没有可消费对象")
            return false
        }
        return true
    }

    /**
     * Does nothing unless the view is VISIBLE. For example, type 1 gives label 3, type 2 gives
     * label 4, and type 3 on a non-new-user envelope gives label 2. The earn-coins and inducement
     * events fire even when there is no envelope.
     */
    fun consumeEnvelope(type: Int) {
        if (envelopeView.visibility == View.VISIBLE) {
            val envelope = currentEnvelope
            if (envelope != null) {
                Logger.info(TAG, "消费开始, 存在可消费对象")
                showConsumeDialog(envelope, true)
                // types 1 and 2 get their own labels, any other type is labelled by user kind
                val label = when (type) {
                    1 -> {
                        3
                    }
                    2 -> {
                        4
                    }
                    else -> {
                        if (envelope.isNewUser()) {
                            1
                        } else {
                            2
                        }
                    }
                }
                AnalyticsEvents.trackStepBubbleClick(
                    label, lastStepCount,
                    envelope.level(), 1,
                    envelope.id())
            } else {
                Logger.warn(TAG, "消费失败, 没有可消费对象")
            }
            AnalyticsEvents.trackEarnCoinsClick(4)
            AnalyticsEvents.trackClickInducementShow(2)
        }
    }

    private fun showConsumeDialog(envelope: Envelope, isBubbleClick: Boolean) {
        postOnMain {
            val activity = activityRef.get()
            if (activity != null) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Logger.info(TAG, "展示消费对话框")
                    val newUser = envelope.isNewUser()
                    val reward = envelope.rewardValue()
                    val label = if (newUser) {
                        1
                    } else {
                        2
                    }
                    // Copied now so the show, reward and close events of this popup all report the
                    // same count, even if steps arrive while it is open.
                    val stepCount = lastStepCount
                    val level = envelope.level()
                    val envelopeId = envelope.id()
                    val page = if (isBubbleClick) {
                        1
                    } else {
                        2
                    }
                    FloatEnvelopeDialog(activity, pageName, newUser, object : FloatEnvelopeDialog.EnvelopeListener {
                                override fun onShown() {
                                    AnalyticsEvents.trackStepBubblePopupShow(
                                        label, stepCount, level, page, envelopeId)
                                }

                                override fun onReward() {
                                    AnalyticsEvents.trackStepBubblePopupClick(
                                        label, stepCount, level, page, envelopeId)
                                }

                                override fun onClose() {
                                    AnalyticsEvents.trackStepBubblePopupClose(
                                        label, stepCount, level, page, envelopeId)
                                }
                            }) { acquiredGold, isVideoWatchFinished ->
                                if (isVideoWatchFinished) {
                                    // A reward follows only when the video finished; closing early
                                    // gives nothing.
                                    showRewardDialog(envelope, isBubbleClick, acquiredGold)
                                }
                            }.show()
                    // Returning here skips the destroyed-activity warning below.
                    return@postOnMain
                }
                Logger.warn(TAG, "消费异常, 依赖界面已销毁")
            } else {
                Logger.warn(TAG, "消费异常, 无法找到依赖界面")
            }
        }
    }

    /**
     * The reward is computed and the bubble re-evaluated before the new-user check, so new-user
     * envelopes also update the bubble but get no AddCoinDialog.
     */
    private fun showRewardDialog(envelope: Envelope, isBubbleClick: Boolean, acquiredGold: Float) {
        val coin = EnvelopeRules.calcReward(envelope, acquiredGold)
        refreshEnvelope()
        if (envelope.isNewUser()) {
            Logger.info(TAG, "新人奖励不展示获取奖励弹框")
            return
        }
        postOnMain {
            val activity = activityRef.get()
            if (activity != null) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    Logger.info(TAG, "展示获取奖励弹框")
                    val level = envelope.level()
                    val page = if (isBubbleClick) {
                        1
                    } else {
                        2
                    }
                    AddCoinDialog(activity, pageName, coin, 4,
                            false, object : AddCoinDialog.Callback {
                                override fun onConfirm() {
                                    AnalyticsEvents.trackStepBubbleRewardShow(level, page)
                                }

                                override fun onCancel() {
                                    AnalyticsEvents.trackStepBubbleRewardClose(level, page)
                                }
                            }).show()
                    return@postOnMain
                }
                Logger.warn(TAG, "展示获取奖励弹框异常, 依赖界面已销毁")
            } else {
                Logger.warn(TAG, "展示获取奖励弹框异常, 无法找到依赖界面")
            }
        }
    }

    /**
     * Re-runs the rules on the stored count without new step data, as done after a reward.
     */
    fun refreshEnvelope() {
        updateEnvelope(lastStepCount)
    }

    /**
     * When an envelope is found, the reward value and onViewVisibleChange(true) are applied on
     * every update, but visibleState changes only on a disabled-to-enabled switch. When none is
     * found, everything fires only on an enabled-to-disabled switch, so repeated empty updates
     * stay silent.
     */
    private fun updateEnvelope(stepCount: Long) {
        if (started) {
            val envelope = EnvelopeRules.findEnvelope(stepCount)
            if (envelope != null) {
                // Compared by equality, so getting an equal envelope again does not repeat the
                // bubble-show event.
                if (currentEnvelope != envelope) {
                    currentEnvelope = envelope
                    val label = if (envelope.isNewUser()) {
                        1
                    } else {
                        2
                    }
                    AnalyticsEvents.trackStepBubbleShow(
                        label,
                        lastStepCount,
                        envelope.level(),
                        envelope.id())
                }
                envelopeView.setRewardValue(envelope.rewardValue())
                if (!envelopeView.isEnable()) {
                    envelopeView.setEnable(true)
                    setVisibleState(true)
                    onViewVisibleChange(true)
                } else {
                    onViewVisibleChange(true)
                }
            } else {
                currentEnvelope = null
                if (envelopeView.isEnable()) {
                    envelopeView.setEnable(false)
                    setVisibleState(false)
                    onViewVisibleChange(false)
                }
            }
        }
    }

    private fun setVisibleState(visible: Boolean) {
        val currentState = visibleState.value
        val nextState = if (visible) 1 else 0
        // A null initial value counts as different; an equal value is not written again, so
        // observers are not notified twice.
        if (currentState == null || currentState != nextState) {
            visibleState.setLiveDataValue(nextState)
        }
    }

}
