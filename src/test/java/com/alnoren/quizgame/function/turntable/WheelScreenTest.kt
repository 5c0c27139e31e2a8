/*
 * Opens the wheel tab of ReadableMainActivity against the server from startGameServer and checks
 * that the remaining-spins label shows 10 from the config it fetched. The save time is cleared so
 * no stored counts for today apply. The bonus config and user info are reset so the screen depends
 * on the fetch. The server is stopped in finally, so a failed assertion doesn't leave it running.
 */
package com.alnoren.quizgame.function.turntable

import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ReadableMainActivity
import com.alnoren.quizgame.closeAfterFetch
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.userViewModel
import com.alnoren.quizgame.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class WheelScreenTest {

    @Test
    fun wheelTabShowsTheSpinsLeftOfTheServersConfig() {
        val server = startGameServer()
        try {
            PrefManager.getInstance().put("key_turntable_lottery_save_time", null)
            val global = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
            global.universalBonus.value = UniversalBonusResponseBean.BonusDTO()
            userViewModel().userInfoLiveData.value = null
            val screen = Robolectric.buildActivity(ReadableMainActivity::class.java).setup()
            val activity = screen.get()
            activity.findViewById<android.view.View>(R.id.tab_turntable).performClick()
            // The lookup tolerates a missing view or empty text, because the tab's views and label
            // fill in only after the click and the fetch.
            val spinsLeft = { activity.findViewById<TextView?>(R.id.tv_remaining_num)?.text?.toString() }
            waitFor("the wheel's config") { !spinsLeft().isNullOrEmpty() }
            assertEquals("剩余 10 次", spinsLeft())
            // Lets the rest of the fetch finish before the screen is closed.
            waitFor("the rest of the fetch") { global.isPropertyInitialized }
            screen.closeAfterFetch()
        } finally {
            server.stop()
        }
    }
}
