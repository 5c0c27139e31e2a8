/*
 * Shows the drink-water layout; other screens open it through launch, which builds an explicit
 * Intent from the Activity passed in.
 */
package com.alnoren.quizgame.shop.drink

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alnoren.quizgame.common.BaseActivity
import quizgame.app.R

/** The drink-water reminder page opened from the charge tab. */
class DrinkActivity : BaseActivity() {

    /**
     * The companion is named, so Java callers reach it as DrinkActivity.launcher.launch.
     */
    companion object launcher {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, DrinkActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drink)
    }
}
