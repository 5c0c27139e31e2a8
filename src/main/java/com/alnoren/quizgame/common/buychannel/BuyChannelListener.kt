/*
 * A single-method callback through which listeners receive the resolved buy channel as a string.
 */
package com.alnoren.quizgame.common.buychannel

/** Told the buy channel once it is known. */
interface BuyChannelListener {
    fun onBuyChannelChanged(buyChannel: String)
}
