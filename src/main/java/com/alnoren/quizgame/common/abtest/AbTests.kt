/*
 * Reads AB switches and buy-channel data from PrefManager on every call, with fixed defaults when
 * a key is missing. Buy-channel listeners live in a copy-on-write set. A newly added listener is
 * given the current channel later, through a post to the main looper.
 */
package com.alnoren.quizgame.common.abtest

import android.os.Handler
import android.os.Looper
import com.alnoren.quizgame.common.buychannel.BuyChannelListener
import com.alnoren.quizgame.common.pref.PrefManager
import java.util.concurrent.CopyOnWriteArraySet

object AbTests {

    /**
     * The user's AB switches and buy-channel data, read from prefs (a run may set them):
     * key_ab_switch_on, key_ab_shop_forced, key_ab_skip_agreement, key_buy_channel,
     * key_ab_user_from, key_ab_campaign.
     */
    object AbSwitch {
        /**
         * Copy-on-write, so listeners can be added or removed while the set is being iterated,
         * from any thread.
         */
        private val listeners = CopyOnWriteArraySet<BuyChannelListener>()
        /**
         * Bound to the main looper, so posted callbacks always run on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        private fun pref() = PrefManager.getInstance()

        /**
         * Defaults when unset: the switch is on, while shop forced and skip agreement are off.
         */
        fun isSwitchOn(): Boolean = pref().get("key_ab_switch_on", true)

        fun isShopForced(): Boolean = pref().get("key_ab_shop_forced", false)

        fun shouldSkipAgreement(): Boolean = pref().get("key_ab_skip_agreement", false)

        /** Empty while the channel is unknown. */
        fun getBuyChannel(): String? = pref().get("key_buy_channel", "organic")

        /**
         * Returns 0 when no value is stored.
         */
        fun getUserFrom(): Int = pref().get("key_ab_user_from", 0)

        /**
         * Read on each access; empty when unset.
         */
        val campaign: String
            get() = pref().get("key_ab_campaign", "")

        /** A known channel is told to the listener at once, on the main thread. */
        fun addBuyChannelListener(listener: BuyChannelListener) {
            // Added before the post, so the check inside the posted block finds it unless it is
            // removed first.
            listeners.add(listener)
            val channel = getBuyChannel()
            // A null or empty channel posts nothing.
            if (!channel.isNullOrEmpty()) {
                mainHandler.post {
                    // Checked again when the post runs, so a listener removed in the meantime is
                    // not called.
                    if (listeners.contains(listener)) listener.onBuyChannelChanged(channel)
                }
            }
        }

        fun removeBuyChannelListener(listener: BuyChannelListener) {
            listeners.remove(listener)
        }
    }
}
