/*
 * Fills the tab with one centred TextView made in code, which shows the tab's own title string.
 */
package com.alnoren.quizgame.shop.mine

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.common.BaseFragment
import quizgame.app.R

/** The "mine" tab. */
class MineFragment : BaseFragment() {

    /**
     * Built from the inflater's context so the text takes the host's theme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.shop_tab_mine)
        }
}
