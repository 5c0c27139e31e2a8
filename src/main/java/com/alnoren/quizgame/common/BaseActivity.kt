/*
 * Creates a new config on every onCreate. The default ActivityConfigBuilder leaves both options
 * off, so apply changes nothing unless a subclass returns a config of its own.
 */
package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.ActivityConfigBuilder

/**
 * Applies the screen's ActivityConfig in onCreate; a screen overrides createActivityConfig for its own.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createActivityConfig().apply()
    }

    open fun createActivityConfig(): ActivityConfig = ActivityConfigBuilder(this)
}
