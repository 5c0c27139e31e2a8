/*
 * Keeps one ViewModelProvider over a private ViewModelStore that is never cleared here, so every
 * ViewModel fetched through it lives as long as the process and is the same instance for every
 * screen that asks.
 */
package com.alnoren.quizgame

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.alnoren.quizgame.common.QuizAppState

/** App-scoped ViewModels: one instance of each class for the whole process. */
object AppViewModelProvider {

    /**
     * Built on first use, so QuizAppState must already hold the application by then; the
     * AndroidViewModelFactory lets AndroidViewModel subclasses receive that application.
     */
    private val appProvider by lazy {
        ViewModelProvider(ViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(QuizAppState.getApplication()))
    }

    fun getProvider(): ViewModelProvider = appProvider
}
