package com.alnoren.quizgame

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.alnoren.quizgame.common.QuizAppState

/** App-scoped ViewModels: one instance of each class for the running Application. */
object AppViewModelProvider {

    private var owner: Application? = null
    private var store = ViewModelStore()
    private lateinit var appProvider: ViewModelProvider

    @get:JvmName("instanceRef")
    val instance get() = this

    fun getProvider(): ViewModelProvider {
        val app = QuizAppState.getApplication()
        if (app !== owner) {
            store.clear()
            store = ViewModelStore()
            appProvider = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))
            owner = app
        }
        return appProvider
    }
    fun getInstance() = getProvider()
    fun provider() = getProvider()
    fun viewModelProvider() = getProvider()
    fun getAppViewModelProvider() = getProvider()
}
