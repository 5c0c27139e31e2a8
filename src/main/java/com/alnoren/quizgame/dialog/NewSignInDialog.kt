/*
 * Shows the new-user sign-in card and reports its show, click and close to analytics. On sign-in
 * it hands off to the envelope dialog. The coin amount and the analytics object code are getters,
 * read fresh on each use.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.statistic.AnalyticsEvents
import quizgame.app.R

/**
 * 新人签到: signing in marks today signed and opens the sign-in envelope (RedEnvelopeReceivedDialog
 * type 1) with the configured coins. The result flag is true once signed.
 */
class NewSignInDialog(
    activity: Activity,
    tag: String,
    private val signInInfo: SignInInfoResponseBean.SignInInfoData,
    private val isNewUser: Boolean,
    private val onSigned: () -> Unit
) : BaseDialog<NewSignInDialog>(activity, tag) {

    /**
     * Re-read on every access, so the description text and the envelope amount each come from the
     * config as it stands at that moment.
     */
    private val coins get() = (ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean).getCoinValue()

    /**
     * "1" for a new user, "2" otherwise; the same code goes with the show, click and close events.
     */
    private val statisticObj get() = if (isNewUser) "1" else "2"

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only the close image or back dismisses the card.
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_new_sign_in)
    }

    override fun canDismissOnBack() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_sign_in_desc).text = context.getString(R.string.new_sign_in_desc, coins)
        findViewById<TextView>(R.id.tv_sign_in).setOnClickListener {
            AnalyticsEvents.trackNewSignInClick(statisticObj, tag, "1")
            signIn()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            AnalyticsEvents.trackNewSignInClose(statisticObj, tag, "1")
            dismiss()
        }
    }

    override fun onShow() {
        super.onShow()
        AnalyticsEvents.trackNewSignInShow(statisticObj, tag, "1")
    }

    private fun signIn() {
        // Changes the caller's bean in place, so anyone holding the same object sees it as signed.
        signInInfo.hadSigned = 1
        setResult(true)
        onSigned()
        // The envelope opens before this card dismisses, with the same activity and tag.
        RedEnvelopeReceivedDialog(activity, tag, 1, coins).show()
        dismiss()
    }
}
