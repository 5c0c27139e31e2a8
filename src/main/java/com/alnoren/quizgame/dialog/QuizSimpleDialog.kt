/*
 * Wraps an AlertDialog builder whose setters return the wrapper, so calls chain before show.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

/** A plain title/message/one-button dialog; message is shown until setMessage replaces it. */
class QuizSimpleDialog(activity: Activity, val tag: String, message: String) {

    private val builder = AlertDialog.Builder(activity).setMessage(message)

    fun setTitle(res: Int) = apply { builder.setTitle(res) }

    fun setMessage(res: Int) = apply { builder.setMessage(res) }

    fun setButton(text: Int, listener: (Dialog) -> Unit) = apply {
        // The platform passes a DialogInterface, cast here so the listener can dismiss it.
        builder.setPositiveButton(text) { dialog, _ -> listener(dialog as Dialog) }
    }

    /**
     * Each call builds and shows a new dialog from the current settings.
     */
    fun show(): Dialog = builder.show()
}
