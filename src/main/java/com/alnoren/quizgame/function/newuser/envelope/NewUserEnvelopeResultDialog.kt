/*
 * A dialog with no title that, once created, shows bonus as a cash string inside the
 * cash_packet_count text and closes when its OK text is tapped. The amount is formatted by the
 * shared WithdrawViewModel, so the display rules live there and not in this dialog.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import quizgame.app.R

/** Shows the cash the new user has just been paid. */
class NewUserEnvelopeResultDialog(
    activity: Activity,
    tag: String,
    private val serverUserId: String,
    private val bonus: Int
) : BaseDialog<NewUserEnvelopeResultDialog>(activity, tag) {

    /**
     * A window feature has to be requested before content is set, which is why both steps sit in
     * init in this order.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.new_user_envelope_result_dialog)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // bonus is passed unconverted; turning it into a display string is left entirely to
        // formatCash.
        val cash = AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java).formatCash(bonus)
        findViewById<TextView>(R.id.tv_new_user_result_amount).text = context.getString(R.string.cash_packet_count, cash)
        findViewById<TextView>(R.id.tv_new_user_result_ok).setOnClickListener { dismiss() }
    }
}
