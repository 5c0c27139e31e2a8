package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.application.QuizAppFacade
import com.alnoren.quizgame.common.AppFacade
import com.alnoren.quizgame.common.QuizAppState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import quizgame.app.R

/** A host activity (AppCompat theme) for the dialogs. */
fun dialogHost(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
    it.get().setTheme(R.style.AppTheme)
}.setup().get()

/** Ads on or off for the dialogs (the app's facade otherwise). */
fun adsEnabled(on: Boolean) {
    val app = QuizAppState.getApplication()
    QuizAppState.init(app, object : AppFacade by QuizAppFacade(app) {
        override fun isAdEnabled() = on
    })
}

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
