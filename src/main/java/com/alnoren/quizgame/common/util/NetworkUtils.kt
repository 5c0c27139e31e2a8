/*
 * Asks ConnectivityManager for the active network and treats having none as unavailable; the call
 * needs the ACCESS_NETWORK_STATE permission.
 */
package com.alnoren.quizgame.common.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when a network is connected. */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
