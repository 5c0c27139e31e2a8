/*
 * Helpers shared by the dialog and screen tests: a themed host activity, a reset of the ad
 * loader's static state, a switch that turns ads on or off through the app facade, looper driving,
 * clicks on a dialog's views, and the latest dialog shown. dialogHost calls forgetEarlierAdLoads
 * before the activity's setup, so every host starts from an empty loader.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.ad.loader.AdLoader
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
    forgetEarlierAdLoads()
    // The theme is set before setup so the activity and its dialogs inflate with the AppCompat
    // theme.
    it.get().setTheme(R.style.AppTheme)
}.setup().get()

/**
 * Forgets the ad loads of earlier tests: a load left unfinished (its answer went with that test's looper) would
 * block the position's loads, and dialogs left showing would still observe the positions' load states.
 */
fun forgetEarlierAdLoads() {
    // Reflection reads each static field by name. A field that is neither a mutable collection nor
    // a mutable map is left as it is, and a renamed field throws NoSuchFieldException.
    for (field in listOf("loading", "cache", "states")) {
        when (val value = AdLoader::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)) {
            is MutableCollection<*> -> value.clear()
            is MutableMap<*, *> -> value.clear()
        }
    }
}

/** Ads on or off for the dialogs (the app's facade otherwise). */
fun adsEnabled(on: Boolean) {
    val app = QuizAppState.getApplication()
    // Every facade call goes to QuizAppFacade except isAdEnabled, which returns the given flag.
    QuizAppState.init(app, object : AppFacade by QuizAppFacade(app) {
        override fun isAdEnabled() = on
    })
}

/**
 * Advances the main looper's clock by millis and runs every task due by then; with 0 it runs just
 * what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
