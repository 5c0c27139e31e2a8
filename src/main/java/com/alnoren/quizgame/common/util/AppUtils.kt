/*
 * Channel checks that read the manifest through ChannelUtil; isSpecialChannel matches the channel
 * string exactly against a resource array, so organic only counts if it is listed there.
 */
package com.alnoren.quizgame.common.util

import android.app.Application
import android.content.Context
import quizgame.app.R

object AppUtils {
    fun getChannel(application: Application): String = ChannelUtil.getChannel(application)

    /** True for the channels listed in R.array.special_channels. */
    fun isSpecialChannel(context: Context): Boolean =
        ChannelUtil.getChannel(context) in context.resources.getStringArray(R.array.special_channels)
}
