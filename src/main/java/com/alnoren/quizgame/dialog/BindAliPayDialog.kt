/*
 * Builds a cancelable dialog with no title from dialog_bind_alipay, whose main button and close
 * icon run handlers supplied by the caller. setButton and setCancelListener return the dialog so
 * they can be chained after construction. They rely on init having already set the content view.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import quizgame.app.R

class BindAliPayDialog(
    activity: Activity, tag: String
) : BaseDialog<BindAliPayDialog>(activity, tag) {
    override fun canDismissOnBack() = true

    fun setButton(str: String, clickListener: ((Dialog) -> Unit)): BindAliPayDialog {
        findViewById<TextView>(R.id.tv_btn).text = str
        findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            // The handler receives this dialog, so the handler decides whether the dialog closes.
            clickListener.invoke(this)
        }
        return this
    }

    fun setCancelListener(clickListener: ((Dialog) -> Unit)): BindAliPayDialog {
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener{
            clickListener.invoke(this)
        }
        return this
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bind_alipay)
        setCancelable(true)
        // A tap on the root content area closes the dialog. Child views with their own click
        // listeners take their taps instead.
        findViewById<FrameLayout>(R.id.content).setOnClickListener { dismiss() }
    }
}
