/*
 * Shows the charge rule text. Three lines are formatted from the constructor values and the coin
 * config, each with a colored span placed at fixed offsets from the end of the string; two more
 * lines are plain. Content is bound in onCreate after the layout set in init, and then a show
 * event is tracked. Tapping tv_rule_config dismisses the dialog and tracks a click.
 */
package com.alnoren.quizgame.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Window
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.statistic.AnalyticsEvents
import kotlinx.android.synthetic.main.dialog_env_rule.*
import quizgame.app.R

/**
 * 规则弹窗
 */
class StepRuleDialog(
    activity: Activity,
    tag: String,
    private val rule1Value: Int,
    private val rule2Value: Int
) : BaseDialog<StepRuleDialog>(activity, tag) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and cancel can close the dialog, but touches outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_env_rule)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindRuleContent()
        AnalyticsEvents.trackRuleShow()
    }

    override fun canDismissOnBack(): Boolean {
        return true
    }

    /**
     * Span ranges count back from the end of each formatted string, so they only cover the
     * intended text while each resource keeps the same number of characters after the value. For
     * example, with a 20-character string, rule one colors index 18 only and rules two and three
     * color indices 14 to 17.
     */
    @SuppressLint("SetTextI18n")
    private fun bindRuleContent() {
        // 1171：金币配置
        val coinConfigBean = ConfigManager.getInstance().getConfigBean(
            1171
        ) as CoinConfigBean
        // 规则描述一
        tv_rule_content_1.text = activity.getString(
            R.string.charge_rule_content_1,
            rule1Value.toString()
        ).let { str ->
            str.highlightSpan(str.length - 2, str.length - 1)
        }
        // 规则描述二
        tv_rule_content_2.text = activity.getString(
            R.string.charge_rule_content_2,
            rule2Value.toString()
        ).let { str ->
            str.highlightSpan(str.length - 6, str.length - 2)
        }
        // 规则描述三
        tv_rule_content_3.text = activity.getString(
            R.string.charge_rule_content_3, coinConfigBean.getCoinValue()
        ).let { str ->
            str.highlightSpan(str.length - 6, str.length - 2)
        }
        tv_rule_content_4.text = activity.getString(R.string.charge_rule_content_4)
        tv_rule_content_5.text = activity.getString(R.string.charge_rule_content_5)
        // Each tap dismisses first and then tracks the click event.
        tv_rule_config.setOnClickListener {
            dismiss()
            AnalyticsEvents.trackRuleClick()
        }
    }

    /**
     * The end index is exclusive, so the span covers startIndex to endIndex - 1. Indices outside
     * the string, such as those from a string shorter than six characters, make setSpan throw
     * IndexOutOfBoundsException.
     */
    private fun String.highlightSpan(startIndex: Int, endIndex: Int): SpannableString {
        return SpannableString(this).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FF5000")),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

}
