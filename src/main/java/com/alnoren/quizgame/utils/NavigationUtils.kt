/*
 * Both pages go through open, which reads the address from string resources and fires an
 * ACTION_VIEW intent.
 */
package com.alnoren.quizgame.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.alnoren.quizgame.common.util.Logger
import quizgame.app.R

/** Opens the user agreement and privacy policy pages (addresses in strings_commonb.xml) in a browser. */
object NavigationUtils {
    fun toUserAgreement(activity: Activity) = open(activity, R.string.user_agreement_url)

    fun toPrivacyPolicy(activity: Activity) = open(activity, R.string.privacy_policy_url)

    private fun open(activity: Activity, @StringRes url: Int) {
        // Started from an Activity, so no new-task flag is needed.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(url))))
        } catch (e: ActivityNotFoundException) {
            // If no app can view the link, the tap only logs a warning and the user sees nothing.
            Logger.warn("NavigationUtils", "no browser for ${activity.getString(url)}")
        }
    }
}
