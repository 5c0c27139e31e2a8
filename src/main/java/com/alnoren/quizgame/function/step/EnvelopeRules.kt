/*
 * Decides when the day's next step envelope is due and pays it once. findEnvelope first rolls the
 * stored day over, then compares the step count with the next level's target; calcReward records
 * that level as taken, raises the lifetime total and credits the coins. The received level, its
 * day and the lifetime total live in PrefManager, so findEnvelope has to run before calcReward for
 * a new day's count to start at zero.
 */
package com.alnoren.quizgame.function.step

import androidx.lifecycle.LiveData
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.main.NetProfitViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean

/**
 * The step envelopes of a day: envelope n opens at n × [getRuleStepCount] steps and pays
 * [getRuleCoin] coins times the video's reward. Counts of envelopes taken are kept per day.
 */
object EnvelopeRules {

    const val STEPS_PER_ENVELOPE = 600
    private const val KEY_DAY = "key_step_envelope_day"
    private const val KEY_RECEIVED = "key_step_envelope_received"
    private const val KEY_TOTAL = "key_step_envelope_total"

    /** One step envelope; available until it is taken. */
    data class Envelope(private val level: Int, private val targetSteps: Long, private val reward: Int,
                        private val newUser: Boolean) {
        fun level() = level
        fun id() = level.toLong()
        fun rewardValue() = reward
        fun getTargetSteps() = targetSteps
        fun isNewUser() = newUser
        fun isAvailable() = received() < level
    }

    /** The server's bonus configs; the envelopes start once they are there. */
    fun getBonusRule(): LiveData<UniversalBonusResponseBean.BonusDTO> =
        AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java].universalBonus

    fun getRuleStepCount() = STEPS_PER_ENVELOPE

    /**
     * Scales, then truncates: a base reward of 100 with bonusRate 0.25 gives 125. findEnvelope
     * always passes 0, so an envelope carries the plain base reward.
     */
    fun getRuleCoin(bonusRate: Float) = (StepRewardTable.baseReward * (1 + bonusRate)).toInt()

    /** Starts a new day's count when the stored one is from another day. */
    fun reset() {
        val pref = PrefManager.getInstance()
        val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
        // Only the received level resets; KEY_TOTAL is never cleared here, which keeps the
        // new-user envelope to the first one ever taken.
        if (pref.get(KEY_DAY, 0L) != today) {
            pref.put(KEY_DAY, today).put(KEY_RECEIVED, 0)
        }
    }

    /** The next envelope of the day once [stepCount] reached its target, else null. */
    fun findEnvelope(stepCount: Long): Envelope? {
        reset()
        // Levels run 1, 2, 3 and so on: with 2 taken today, level 3 needs 3 × 600 = 1800 steps.
        val level = received() + 1
        val target = level.toLong() * getRuleStepCount()
        if (stepCount < target) {
            return null
        }
        // the first envelope a user ever takes is the new-user one
        val newUser = PrefManager.getInstance().get(KEY_TOTAL, 0) == 0
        return Envelope(level, target, getRuleCoin(0f), newUser)
    }

    /** Takes [envelope] and pays its coins times [acquiredGold] (the video's reward multiple). */
    fun calcReward(envelope: Envelope, acquiredGold: Float): Int {
        val coin = (envelope.rewardValue() * acquiredGold).toInt()
        // A second call for an envelope already taken returns the same amount but records and pays
        // nothing.
        if (!envelope.isAvailable()) {
            return coin
        }
        val pref = PrefManager.getInstance()
        // Stores the envelope's own level rather than adding one, so the received count equals the
        // highest level taken today.
        pref.put(KEY_RECEIVED, envelope.level()).put(KEY_TOTAL, pref.get(KEY_TOTAL, 0) + 1)
        if (coin > 0) {
            AppViewModelProvider.getProvider()[NetProfitViewModel::class.java].addCoins(coin, "步数红包", 4)
        }
        return coin
    }

    private fun received() = PrefManager.getInstance().get(KEY_RECEIVED, 0)
}
