/*
 * Sets the state of the progress markers that are children of the ll_container LinearLayout, where
 * each child's index is its slot. StageProgressView children get a stage number and a normal or
 * highlight state, and EnvelopeProgressView children get an envelope state. Type checks skip
 * children of any other type. Each call looks up ll_container again with findViewById.
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import quizgame.app.R

class IdiomProgressLayout : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * Resets the previous slot to normal and highlights the current one; stage 0 has no previous
     * slot. stage must be below the child count, since getChildAt returns null past the end and
     * setStageState takes a non-null View.
     */
    fun setStageProgress(stage: Int) {
        if (stage > 0) {
            val lastView = findViewById<LinearLayout>(R.id.ll_container).getChildAt(stage -1)
            setStageState(lastView, StageProgressView.STATE_NORMAL)
        }
        val curView = findViewById<LinearLayout>(R.id.ll_container).getChildAt(stage)
        setStageState(curView, StageProgressView.STATE_HIGHLIGHT)
    }

    /**
     * Closes every envelope and sets every stage back to normal, leaving none highlighted.
     */
    fun resetProgress() {
        val childCount = findViewById<LinearLayout>(R.id.ll_container).childCount
        for (i in 0 until childCount) {
            val childAt = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
            if (childAt is EnvelopeProgressView) {
                setEnvelopeViewState(childAt, EnvelopeProgressView.CLOSED)
            } else if (childAt is StageProgressView) {
                setStageState(childAt, StageProgressView.STATE_NORMAL)
            }
        }
    }

    private fun setStageState(view: View, state: Int) {
        if (view is StageProgressView) {
            view.setState(state)
        }
    }

    /**
     * Numbers are 1-based child slots, so with an envelope in slot 2 the stage in slot 3 is
     * numbered 4, not 3.
     */
    fun setViewStages() {
        val childCount = findViewById<LinearLayout>(R.id.ll_container).childCount
        for (i in 0 until childCount) {
            val childAt = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
            setStageNumber(childAt, i + 1)
        }
    }

    private fun setStageNumber(view: View, number: Int) {
        if (view is StageProgressView) {
            view.setStage(number)
        }
    }

    /**
     * index is the child slot; a slot holding anything but an EnvelopeProgressView is left
     * unchanged.
     */
    fun setEnvelopeState(index: Int,  state: Int) {
        val childAt = findViewById<LinearLayout>(R.id.ll_container).getChildAt(index)
        if (childAt is EnvelopeProgressView) {
            childAt.state = state
        }
    }

    private fun setEnvelopeViewState(view: View, state: Int) {
        if (view is EnvelopeProgressView) {
            view.state = state
        }
    }
}
