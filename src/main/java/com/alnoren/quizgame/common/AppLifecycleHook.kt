/*
 * Declares a readiness check, the application lifecycle callbacks (base context, create,
 * configuration change, terminate) and a Resources getter.
 */
package com.alnoren.quizgame.common

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

interface AppLifecycleHook {

    fun isReady(): Boolean

    fun attachBaseContext(base: Context?)

    fun onCreate()

    fun onConfigurationChanged(newConfig: Configuration?)

    fun onTerminate()

    fun getResources(): Resources
}
