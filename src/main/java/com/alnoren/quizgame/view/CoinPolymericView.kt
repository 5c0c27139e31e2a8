/*
 * Inflates the wallet layout into a horizontal row and raises the shown balance as coins land,
 * carrying fractions over from one coin to the next.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import quizgame.app.R

/**
 * The wallet at the top of a coin dialog: coin icon (iv_coin) and balance (tv_coin). Each coin that
 * lands from a CoinAnimationLayer adds its share to the balance shown.
 */
class CoinPolymericView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The fraction of a coin not yet shown, kept between 0 and just under 1.
     */
    private var landed = 0f

    /** Gets each landed coin's share; 0 once a flight is over. */
    val coinAnimObserver = Observer<Float> { bonus ->
        if (bonus <= 0f) return@Observer
        val coinText = findViewById<TextView>(R.id.tv_coin)
        // A balance text that is not a number counts as 0.
        val shown = coinText.text.toString().toIntOrNull() ?: 0
        // Shares of 0.4, 0.4 and 0.4 leave 0.4, then 0.8, then show one coin and keep 0.2.
        landed += bonus
        val step = landed.toInt()
        landed -= step
        coinText.text = (shown + step).toString()
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_coin_polymeric, this)
    }
}
