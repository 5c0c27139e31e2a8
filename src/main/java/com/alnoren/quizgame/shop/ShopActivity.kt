/*
 * Hosts a shop screen with four tab fragments (charge, question, meditation, mine) switched from a
 * row of tab views. Each tab view's position in the container is its tab index, so a click becomes
 * selectTab(index), which marks that tab and calls switchFragment to hide the previous fragment
 * and add or show the chosen one. The fragment list, selectedTab and lastFragmentIndex must stay
 * in step, because switchFragment hides whatever lastFragmentIndex points at. Back from any tab
 * except 0 returns to tab 0 before the activity closes.
 */
package com.alnoren.quizgame.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alnoren.quizgame.ActivityConfigBuilder
import com.alnoren.quizgame.common.ActivityConfig
import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.shop.answer.QuestionFragment
import com.alnoren.quizgame.shop.charge.BatteryMonitor
import com.alnoren.quizgame.shop.charge.ShopChargeFragment
import com.alnoren.quizgame.shop.meditation.MeditationFragment
import com.alnoren.quizgame.shop.mine.MineFragment
import com.alnoren.quizgame.view.DrawableTextView
import quizgame.app.R

class ShopActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers holding a non-Activity context, such as a service or
         * the application, start this screen.
         */
        fun launch(context: Context) {
            val intent = Intent(context, ShopActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Index of the selected tab; onBackPressed reads it to choose between leaving and returning to
     * tab 0.
     */
    private var selectedTab = 0
    /**
     * Fragment index that the next switchFragment hides; it always holds the fragment shown last.
     */
    private var lastFragmentIndex = 0
    private var fragments = mutableListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        initViews()
        setupTabs()
        // After a restore, the tab whose restored fragment is showing is selected again.
        selectedTab = fragments.indexOfFirst { it.isAdded && !it.isHidden }.coerceAtLeast(0)
        lastFragmentIndex = selectedTab
        // No tab is selected yet, so this passes the early return in selectTab. On this first
        // switch lastFragmentIndex equals the index, so that tab's fragment is hidden and then shown
        // in the same transaction.
        selectTab(selectedTab)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("QuizDebug","22222222")
    }

    override fun createActivityConfig(): ActivityConfig {
        val config = ActivityConfigBuilder(this)
        config.setEnabled(true)
        return config
    }

    private fun initViews() {
        // Monitoring starts each time the activity is created.
        BatteryMonitor.instance.startMonitoring()
    }

    private fun setupTabs() {
        fragments = mutableListOf()
        // If the drawable can't be loaded, the tab view keeps whatever top drawable the layout
        // gave it.
        val shopChargeIcon = ContextCompat.getDrawable(this, R.drawable.shop_charge_icon_db)
        shopChargeIcon?.let {
            val chargeIconImage = findViewById<DrawableTextView>(R.id.textView_main_tab_step)
            chargeIconImage.setTopDrawable(it)
        }
        val chargeText = findViewById<DrawableTextView>(R.id.textView_main_tab_step)
        chargeText.setText(R.string.charge)
        // Add order must match the tab views: 0 charge, 1 question, 2 meditation, 3 mine. After a
        // restore the fragment manager already holds the added ones, tagged with their index.
        fragments.add(supportFragmentManager.findFragmentByTag("0") ?: ShopChargeFragment())
        fragments.add(supportFragmentManager.findFragmentByTag("1") ?: QuestionFragment())
        fragments.add(supportFragmentManager.findFragmentByTag("2") ?: MeditationFragment())
        fragments.add(supportFragmentManager.findFragmentByTag("3") ?: MineFragment())
        val container = findViewById<LinearLayout>(R.id.container_shop_tab)
        // Every child of the container becomes a tab, so the child order sets the index that
        // onClick passes on.
        for (i in 0 until container.childCount) {
            val tabTemp: View = container.getChildAt(i)
            tabTemp.setOnClickListener(this)
        }
    }

    override fun onClick(view: View) {
        val container: LinearLayout = findViewById(R.id.container_shop_tab)
        // The identity check means only direct children of the tab row select tabs; any other view
        // routed here is ignored.
        if (view.parent === container) {
            val index: Int = container.indexOfChild(view)
            selectTab(index)
        }
    }

    fun selectTab(selectedIndex: Int) {
        val container: LinearLayout = findViewById(R.id.container_shop_tab)
        // A tap on the tab already selected returns here, so its fragment is not switched again.
        // selectedIndex must be a valid child index of the container.
        if (container.getChildAt(selectedIndex).isSelected()) {
            return
        }
        container.getChildAt(selectedIndex).setSelected(true)
        selectedTab = selectedIndex
        switchFragment(selectedIndex)
        // The other tabs are cleared only after the switch, so exactly one tab view stays
        // selected.
        for (i in 0 until container.childCount) {
            if (i != selectedIndex) {
                container.getChildAt(i).setSelected(false)
            }
        }
    }

    private fun switchFragment(index: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val currentFragment: Fragment = fragments[index]
        val lastFragment: Fragment = fragments[lastFragmentIndex]
        // Updated before the commit so that the next switch hides this fragment.
        lastFragmentIndex = index
        fragmentTransaction.hide(lastFragment)
        if (!currentFragment.isAdded) {
            supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            // The tag is the tab index, and setupTabs uses it to find the fragment again after a
            // restore.
            fragmentTransaction.add(R.id.fragment_layout, currentFragment, "$index")
        }
        fragmentTransaction.show(currentFragment)
        // The transaction is committed even if the activity state has already been saved; in that
        // case the change is not part of the saved state.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Back on tab 0 takes the normal path; on any other tab it only goes back to tab 0.
        if (selectedTab == 0) {
            super.onBackPressed()
        } else {
            selectTab(0)
        }
    }

}
