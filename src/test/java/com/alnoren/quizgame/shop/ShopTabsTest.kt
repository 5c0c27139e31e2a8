/*
 * Checks the shop's bottom tab row: which fragment each tab shows, the selected state, how back
 * behaves, the charge tab's two shortcuts, and that a recreated activity shows its tab only once.
 * shown() lists only fragments that are added and not hidden, which is what the user would see.
 * Tabs are reached by clicking the tab row's children by index, and each click is followed by
 * idling the main looper so that pending fragment transactions have run.
 */
package com.alnoren.quizgame.shop

import android.os.Looper
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.alnoren.quizgame.shop.answer.QuestionFragment
import com.alnoren.quizgame.shop.charge.ShopChargeFragment
import com.alnoren.quizgame.shop.drink.DrinkActivity
import com.alnoren.quizgame.shop.meditation.MeditationFragment
import com.alnoren.quizgame.shop.mine.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class ShopTabsTest {

    @Before
    fun battery() = shopBattery(80)

    private fun ShopActivity.shown(): List<Class<out Fragment>> =
        supportFragmentManager.fragments.filter { it.isAdded && !it.isHidden }.map { it.javaClass }

    private fun ShopActivity.tap(index: Int) {
        findViewById<LinearLayout>(R.id.container_shop_tab).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachTabShowsItsFragmentAndBackGoesToTheFirstTabFirst() {
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // At start only the first tab, the charge fragment, is shown.
        assertEquals(listOf(ShopChargeFragment::class.java), activity.shown())

        activity.tap(2)
        assertEquals(listOf(MeditationFragment::class.java), activity.shown())
        activity.tap(3)
        assertEquals(listOf(MineFragment::class.java), activity.shown())
        assertTrue(activity.findViewById<LinearLayout>(R.id.container_shop_tab).getChildAt(3).isSelected)

        // From any other tab, the first back returns to the charge tab without finishing. Only a
        // back pressed on the charge tab finishes the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ShopChargeFragment::class.java), activity.shown())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chargeTabButtonsOpenTheQuestionTabAndTheDrinkPage() {
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // iv_answer on the charge tab switches to the question tab and marks tab 1 as selected,
        // the same as clicking that tab.
        activity.findViewById<android.view.View>(R.id.iv_answer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(QuestionFragment::class.java), activity.shown())
        assertTrue(activity.findViewById<LinearLayout>(R.id.container_shop_tab).getChildAt(1).isSelected)

        activity.findViewById<android.view.View>(R.id.iv_drink).performClick()
        // Robolectric records the intent started by iv_drink instead of launching it, so the
        // target is read back from nextStartedActivity.
        assertEquals(DrinkActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRecreatedShopShowsItsTabOnce() {
        val controller = Robolectric.buildActivity(ShopActivity::class.java).setup()
        // Selects the question tab and then recreates the activity. Afterwards only
        // QuestionFragment is visible, and the manager holds exactly two fragments, so the new
        // activity did not add a second set beside the restored ones.
        controller.get().tap(1)
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(QuestionFragment::class.java), controller.get().shown())
        assertEquals(2, controller.get().supportFragmentManager.fragments.size)
    }
}
