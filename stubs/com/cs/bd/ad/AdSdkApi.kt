// Stand-in for the ad SDK's entry (com.cs.bd.ad.AdSdkApi): the member the app calls.
package com.cs.bd.ad

import android.content.Context

object AdSdkApi {
    /** The user's day since install, the install day being day 1. */
    fun calculateCDays(context: Context, installDays: Long): Int = (installDays + 1).toInt()
}
