/*
 * Builds its whole view in code, with no layout file: one centred TextView that shows the
 * meditation tip string.
 */
package com.alnoren.quizgame.shop.meditation

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.common.BaseFragment
import quizgame.app.R

/** The meditation tab: a breathing hint. */
class MeditationFragment : BaseFragment() {

    /**
     * Uses the inflater's context so the text takes the host's theme; the framework attaches the
     * returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.shop_meditation_tip)
        }
}
