/*
 * Derives user facts afresh on each call: install days come from ChannelUtil, and login state
 * comes from the app-scoped UserViewModel. For example, an app installed two days ago is not a new
 * user and is on sign-in day 3.
 */
package com.alnoren.quizgame.data

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.ChannelUtil
import com.alnoren.quizgame.function.user.UserViewModel

/** App-wide facts about the user that the statistics and the AB request read. */
object AppDataManager {

    /**
     * A getter, so each use looks UserViewModel up through the provider again instead of holding
     * one instance.
     */
    private val userViewModel get() = AppViewModelProvider.getProvider()[UserViewModel::class.java]

    /** A new user is one on the day of install. */
    fun isNewUser() = ChannelUtil.getInstallDays(QuizAppState.getContext()) == 0L

    /** Signed in once the user view model holds a user id. */
    fun isLogin() = !userViewModel.getUserId().isNullOrEmpty()

    /** The user's day since install (1 on the day of install), the day a daily sign-in counts. */
    fun getSignInDays() = ChannelUtil.getInstallDays(QuizAppState.getContext()).toInt() + 1

    /** The main screen's session ends with it: the user is loaded again on the next start. */
    fun onMainActivityDestroyed() {
        // LiveData.setValue must run on the main thread; observers receive null.
        userViewModel.userInfoLiveData.value = null
    }
}
