/*
 * Holds the Application and AppFacade set by init, which must run before any getter because
 * reading an unset lateinit throws. The user-agreement choice is stored through PrefManager under
 * a fixed key and reads back false until it is set.
 */
package com.alnoren.quizgame.common

import android.app.Application
import android.content.Context
import com.alnoren.quizgame.common.pref.PrefManager

object QuizAppState {

    private lateinit var app: Application

    private lateinit var facade: AppFacade

    fun setUserAgreementAccepted(isAccepted: Boolean) {
        PrefManager.getInstance().put("key_agree_user_agreement",
                isAccepted).apply()
    }

    fun isUserAgreementAccepted(): Boolean {
        return PrefManager.getInstance().get("key_agree_user_agreement", false)
    }

    fun init(app: Application, facade: AppFacade) {
        this.app = app
        this.facade = facade
    }

    fun getApplication() = app

    fun getContext(): Context = app.applicationContext

    fun getFacade() = facade
}
