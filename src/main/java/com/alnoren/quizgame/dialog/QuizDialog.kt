/*
 * Base for card dialogs. Subclasses fill the head image, content and buttons through the setters,
 * which look their views up in whichever layout onCreate set.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import quizgame.app.R

/**
 * A card dialog: head image, title, custom content and two buttons (primary, sub). [layoutRes]
 * replaces the card layout when set; it must hold the same ids.
 */
abstract class QuizDialog<T : QuizDialog<T>>(
    activity: Activity?,
    private val layoutRes: Int = -1,
    protected val serverUserId: String = "",
    tag: String? = null
) : BaseDialog<T>(activity, tag) {

    /**
     * Builds with no activity and every other argument at its default.
     */
    protected constructor() : this(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 means no replacement layout, so the shared card is used.
        setContentView(if (layoutRes != -1) layoutRes else R.layout.quiz_dialog)
    }

    /**
     * Needs the content view that onCreate sets, since the container is looked up in it.
     */
    fun setContent(view: View) {
        findViewById<FrameLayout>(R.id.fl_custom_content).apply {
            // Clearing first makes a second call replace the content instead of adding beside it.
            removeAllViews()
            addView(view)
        }
    }

    fun setHeadView(res: Int) {
        findViewById<ImageView>(R.id.iv_head).apply {
            setImageResource(res)
            visibility = View.VISIBLE
        }
    }

    fun setPrimaryButton(text: Int, onClick: () -> Unit) = bindButton(R.id.btn_primary, text, onClick)

    fun setSubButton(text: Int, onClick: () -> Unit) = bindButton(R.id.btn_sub, text, onClick)

    private fun bindButton(id: Int, text: Int, onClick: () -> Unit) {
        findViewById<TextView>(id).apply {
            setText(text)
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }
}
