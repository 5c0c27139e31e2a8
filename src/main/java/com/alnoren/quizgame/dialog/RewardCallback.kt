/*
 * Rewarded-video listener that, once the reward is verified, finishes the dialog with the bean's
 * reward amount and clears the current task.
 */
package com.alnoren.quizgame.dialog

import com.alnoren.quizgame.common.ad.AdBean

/**
 * 激励视频广告回调, 发放奖励并关闭弹窗
 */
internal class RewardCallback(private val bean: AdBean,
    private val dialog: FloatEnvelopeDialog
) : AdBean.AdListenerAdapter() {

    override fun onRewardVerified() {
        super.onRewardVerified()
        // 领取奖励
        dialog.finish(
            bean.rewardAmount, true
        )
    }

}
