/*
 * Single shared holder of the consent flag. isAgreed reads and writes through a PrefManager
 * boolean delegate and defaults to false until the user agrees.
 */
package com.alnoren.quizgame.function.user.agreement

import com.alnoren.quizgame.common.pref.PrefManager

/** The user's consent, under the key QuizAppState.isUserAgreementAccepted reads. */
class AgreementPreferences private constructor() {

    var isAgreed by PrefManager.BooleanPref("key_agree_user_agreement", false)

    companion object {
        private val instance = AgreementPreferences()

        fun getInstance() = instance
    }
}
