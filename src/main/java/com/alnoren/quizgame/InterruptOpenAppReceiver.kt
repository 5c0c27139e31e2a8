/*
 * Logs the reason extra of each close-system-dialogs broadcast while a receiver is registered. The
 * companion keeps at most one registered instance. registerReceiver and unregisterReceiver are
 * meant to be called as a pair: the first registers a new instance on the application context, and
 * the second unregisters that instance and forgets it, so a later register starts fresh.
 */
package com.alnoren.quizgame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alnoren.quizgame.common.util.Logger

/** Hears the home and recent-apps keys (ACTION_CLOSE_SYSTEM_DIALOGS) while registered. */
class InterruptOpenAppReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Logger.info(TAG, "open app interrupted: ${intent.getStringExtra("reason")}")
    }

    companion object {
        private const val TAG = "InterruptOpenApp"
        private var receiver: InterruptOpenAppReceiver? = null

        fun registerReceiver(context: Context) {
            // Repeated calls are ignored while an instance is held, so each broadcast is logged
            // once.
            if (receiver == null) {
                receiver = InterruptOpenAppReceiver().also {
                    // Registered on the application context, so it outlives the calling activity;
                    // unregisterReceiver uses that same application context.
                    context.applicationContext.registerReceiver(it, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                }
            }
        }

        fun unregisterReceiver(context: Context) {
            receiver?.let { context.applicationContext.unregisterReceiver(it) }
            // Reset even when nothing was registered, so a second unregister call does nothing.
            receiver = null
        }
    }
}
