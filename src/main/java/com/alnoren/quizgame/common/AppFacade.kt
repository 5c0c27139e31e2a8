package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.dialog.BaseDialog
import kotlin.reflect.KClass

/**
 * App-specific values handed to QuizAppState.init and read back through getFacade.
 */
interface AppFacade {

    fun getAppName(): String

    fun getChannel(): String

    fun isDebugMode(): Boolean

    fun isPrivacyEnabled(): Boolean

    fun getDialogTypes(): Array<KClass<out BaseDialog<*>>>

    fun isAdEnabled(): Boolean

    /** True when the full game opens after the splash, false for the shop mode. */
    val isReadable: Boolean

    fun isAgreed(): Boolean

    fun isSwitchOn(): Boolean
}
