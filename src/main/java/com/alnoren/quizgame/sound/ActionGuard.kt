/*
 * Plays feedback sounds from the app context: the platform key-click effect, or a raw resource
 * through a one-shot MediaPlayer.
 */
package com.alnoren.quizgame.sound

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.annotation.RawRes
import com.alnoren.quizgame.common.QuizAppState

/** Sound feedback for user actions: the system click, or a raw sound of the app. */
object ActionGuard {
    /** Plays the system click sound. */
    fun play() {
        val audio = QuizAppState.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Nothing plays if touch sounds are turned off in the system settings.
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    /** Plays a raw sound once; the player is released when it ends. */
    fun playSound(@RawRes res: Int) {
        // create returns null if the sound fails to load, and the call then does nothing.
        MediaPlayer.create(QuizAppState.getContext(), res)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
