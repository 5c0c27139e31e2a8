/*
 * Tabs form a fixed list of a view id, an optional FunctionType and a fragment factory. select()
 * marks the chosen view and swaps a new fragment into main_container. Requests from MainViewModel
 * arrive as a FunctionType or a LotteryType and resolve to the first tab with that function. Each
 * non-null user value starts a global-property fetch in GlobalPropertyViewModel's own scope.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.function.main.MainViewModel
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import kotlinx.coroutines.launch
import quizgame.app.R

/**
 * The game's main screen: one tab per game, switched by a tap or by a tab's request
 * (MainViewModel). Each time a user is in, the global properties (sign-in, bonus configs,
 * activity joins) are fetched anew for the tabs.
 */
class ReadableMainActivity : BaseAppActivity() {

    /**
     * function is null for tabs that no request can reach; create builds a new fragment each time
     * the tab is chosen.
     */
    private class Tab(val viewId: Int, val function: FunctionType?, val create: () -> Fragment)

    /**
     * Order matters: the first entry is the tab shown on launch, and when a FunctionType is
     * requested, the first matching entry wins.
     */
    private val tabs = listOf(
        Tab(R.id.tab_idiom, FunctionType.IDIOM) { com.alnoren.quizgame.function.idiom.IdiomFragment() },
        Tab(R.id.tab_turntable, FunctionType.TURNTABLE) { com.alnoren.quizgame.function.turntable.TurntableFragment() },
        Tab(R.id.tab_step, null) { com.alnoren.quizgame.function.step.StepFragment() },
        Tab(R.id.tab_charge, null) { com.alnoren.quizgame.function.charge.ChargeFragment() },
    )

    /**
     * The tab on screen; it stays null until the first select, so that first call is never
     * skipped.
     */
    private var current: Tab? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_readable_main)
        for (tab in tabs) {
            // Each listener captures its own Tab, so a tap goes through the same select path as a
            // view model request.
            findViewById<View>(tab.viewId).setOnClickListener { select(tab) }
        }
        // Runs on every onCreate, including recreation, where replace swaps out the fragment the
        // manager restored.
        select(tabs.first())

        // Scoped to this activity: it survives recreation of this screen but is not shared with
        // other activities.
        val mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        // A value set before this observer attaches is delivered once the screen starts, after the
        // default tab, so a pending request overrides the default.
        mainViewModel.getTargetFunction().observe(this) { select(it) }
        mainViewModel.lotteryType().observe(this) {
            // The when is exhaustive, so a new LotteryType value will not compile until it is
            // mapped; for example, TURNTABLE selects the turntable tab.
            select(when (it) {
                LotteryType.IDIOM -> FunctionType.IDIOM
                LotteryType.TURNTABLE -> FunctionType.TURNTABLE
            })
        }

        val userViewModel = userViewModel()
        // Fires for the current value and for every later one; each non-null value fetches the
        // global properties again.
        userViewModel.userInfoLiveData.observe(this) { if (it != null) initPropertyData() }
        // Loads only when no user is cached; otherwise the observer above has already received the
        // cached user.
        if (userViewModel.userInfoLiveData.value == null) {
            userViewModel.load(true, null)
        }
    }

    /**
     * Runs on the first start as well, not only on a return; show() is skipped when
     * tryCreateDialog returns null.
     */
    override fun onStart() {
        super.onStart()
        // back from the background: the splash ad preloaded when this screen left shows now
        SplashDialog.tryCreateDialog(this, TAG)?.show()
    }

    private fun select(function: FunctionType) {
        // Does nothing when no tab carries the function; for example, a request for IDIOM picks
        // the first tab.
        tabs.firstOrNull { it.function == function }?.let { select(it) }
    }

    private fun select(tab: Tab) {
        // Choosing the tab already shown keeps its fragment instead of replacing it with a new
        // one.
        if (tab == current) {
            return
        }
        current = tab
        for (t in tabs) {
            // Exactly one tab view ends up selected.
            findViewById<View>(t.viewId).isSelected = t == tab
        }
        // Every switch builds a new fragment, so the previous tab's state is not kept.
        // commitAllowingStateLoss lets a request that arrives after state is saved still switch
        // tabs; the switch is lost if that state is restored.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, tab.create()).commitAllowingStateLoss()
    }

    private fun initPropertyData() {
        // Taken from the app-wide provider, so the fetched properties are shared with every
        // screen.
        val globalPropertyViewModel = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
        // Launched in the view model's own coroutine scope rather than this activity's, so the
        // fetch is not tied to this screen's lifetime.
        globalPropertyViewModel.launch {
            try {
                globalPropertyViewModel.initPropertyData(true)
            } catch (e: Exception) {
                Logger.warn(TAG, "global properties: $e")
            }
        }
    }

    companion object {
        private const val TAG = "ReadableMainActivity"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an
         * activity from any other context requires that flag.
         */
        fun start(context: Context) {
            val intent = Intent(context, ReadableMainActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
