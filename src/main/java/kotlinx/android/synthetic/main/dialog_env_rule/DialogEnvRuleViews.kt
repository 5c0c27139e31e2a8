// Stand-in for the kotlin-android-extensions synthetic views of dialog_env_rule (StepRuleDialog).
package kotlinx.android.synthetic.main.dialog_env_rule

import android.app.Dialog
import android.view.View
import android.widget.TextView
import quizgame.app.R

/**
 * Each read repeats findViewById on the dialog, so use these only after the dialog's content is
 * set; because the type is non-null, a missing view throws at the read.
 */
inline val Dialog.tv_rule_content_1: TextView get() = findViewById(R.id.tv_rule_content_1)
inline val Dialog.tv_rule_content_2: TextView get() = findViewById(R.id.tv_rule_content_2)
inline val Dialog.tv_rule_content_3: TextView get() = findViewById(R.id.tv_rule_content_3)
inline val Dialog.tv_rule_content_4: TextView get() = findViewById(R.id.tv_rule_content_4)
inline val Dialog.tv_rule_content_5: TextView get() = findViewById(R.id.tv_rule_content_5)
/**
 * Typed as a plain View, so only View members are reachable.
 */
inline val Dialog.tv_rule_config: View get() = findViewById(R.id.tv_rule_config)
