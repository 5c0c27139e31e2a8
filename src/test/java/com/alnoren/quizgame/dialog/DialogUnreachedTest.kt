/*
 * Covers the update, downloading and download-finished dialogs with their listeners, two dialogs
 * opened through BaseDialog.open, and the bind dialog's button. Each test records what the
 * callbacks report, checks the texts the dialogs bind, and checks that each dialog closes after
 * its button.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.app.Dialog
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.pref.PrefManager
import com.base.services.version.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class DialogUnreachedTest {

    @Test
    fun updateDialogShowsTheVersionAndRunsTheChosenButton() {
        val events = mutableListOf<String>()
        // Version takes the version name, the title and the update log, in that order, as the two
        // text checks below show.
        val update = QuizUpdateDialog(dialogHost(), "u1", "home", Version("1.2.0", "发现新版本 1.2.0", "修复已知问题"))
        update.setOnUpgradeListener { events += "upgrade" }
        update.setOnIgnoreListener { events += "ignore" }
        update.show()
        assertEquals("发现新版本 1.2.0", update.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("修复已知问题", update.findViewById<TextView>(R.id.txt_update_log).text.toString())
        // Showing the update dialog stores a nonzero value under key_version_update_show_date.
        assertNotEquals(0L, PrefManager.getInstance().get("key_version_update_show_date", 0L))
        // btn_sub runs the ignore listener and closes the dialog; the upgrade listener never runs
        // here, so "upgrade" never enters events.
        update.click(R.id.btn_sub)
        assertFalse(update.isShowing)

        val downloading = QuizDownloadingDialog(dialogHost(), "u1", "home").apply { setCallback { events += "hide" } }
        downloading.show()
        downloading.click(R.id.txt_hide)
        assertFalse(downloading.isShowing)

        val finish = QuizDownloadFinishDialog(dialogHost(), "u1", "home", Version("1.2.0", "", ""))
        finish.setInstallCallback { events += "install" }
        finish.show()
        // The finish text is the version name followed by a fixed suffix.
        assertEquals("1.2.0下载完成，请安装", finish.findViewById<TextView>(R.id.txt_download_finish).text.toString())
        finish.click(R.id.btn_primary)
        assertFalse(finish.isShowing)
        // The list shows each callback ran once, in the order of the clicks.
        assertEquals(listOf("ignore", "hide", "install"), events)
    }

    @Test
    fun dialogsWithoutAnActivityOpenThroughTheFacadesList() {
        val host = dialogHost()
        // open builds the dialog from its class and the given activity, and the dialog keeps that
        // very activity.
        val canWithdraw = BaseDialog.open(host, CanWithdrawDialog::class)
        assertSame(host, canWithdraw.activity)
        canWithdraw.onBackPressed()
        assertFalse(canWithdraw.isShowing)

        // Ads go on before the coin reward dialog, whose double button plays a video.
        adsEnabled(true)
        val reward = BaseDialog.open(host, CoinRewardDialog::class)
        // Opened with no coins to give, the dialog shows its no-coins text.
        assertEquals("很遗憾，本次没有获得金币", reward.findViewById<TextView>(R.id.tv_add_content).text.toString())
        reward.click(R.id.btn_double)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        // The video has played out, and the dialog closes itself.
        assertFalse(reward.isShowing)
    }

    @Test
    fun bindAlipayButtonHandsItsDialogToTheListener() {
        var clicked: Dialog? = null
        // setButton sets the label and gives its listener the dialog itself, which the listener
        // dismisses here.
        val bind = BindAliPayDialog(dialogHost(), "withdraw").setButton("去绑定") { clicked = it; it.dismiss() }
        bind.show()
        assertEquals("去绑定", bind.findViewById<TextView>(R.id.tv_btn).text.toString())
        bind.click(R.id.tv_btn)
        assertSame(bind, clicked)
        assertFalse(bind.isShowing)
    }
}
