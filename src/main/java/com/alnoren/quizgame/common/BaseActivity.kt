package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.ActivityConfigBuilder

/**
 * Applies the screen's ActivityConfig in onCreate. The one config hook is known under five
 * names; each name's default hands on to the next.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createActivityConfig().apply()
    }

    open fun createActivityConfig(): ActivityConfig = createPresenter()
    open fun createPresenter(): ActivityConfig = createBarConfig()
    open fun createBarConfig(): ActivityConfig = createStatusBarConfig()
    open fun createStatusBarConfig(): ActivityConfig = createTitleBar()
    open fun createTitleBar(): ActivityConfig = ActivityConfigBuilder(this)
}
