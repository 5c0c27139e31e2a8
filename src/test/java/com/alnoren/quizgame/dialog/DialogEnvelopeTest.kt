/*
 * Checks the float and turntable envelope dialogs with ads on and off. Opening with ads on plays
 * the rewarded placeholder and pays once when it closes, while back pays nothing. With ads off,
 * the float envelope opens for nothing once its close button has appeared. results collects each
 * amount and flag pair handed to the result lambdas, and events collects listener calls, both in
 * order.
 */
package com.alnoren.quizgame.dialog

import adstandin.AdPlaceholder
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class DialogEnvelopeTest {
    private val results = mutableListOf<Pair<Float, Boolean>>()
    private val events = mutableListOf<String>()

    /**
     * Each call builds a new dialog on a new host, with its listener and result lambda recording
     * into the shared lists.
     */
    private fun floatEnvelope() = FloatEnvelopeDialog(dialogHost(), "step", false, object : FloatEnvelopeDialog.EnvelopeListener {
        override fun onShown() { events += "shown" }
        override fun onReward() { events += "reward" }
        override fun onClose() { events += "close" }
    }) { gold, next -> results += gold to next }

    @Test
    fun floatEnvelopePaysTheRewardedVideoOnceAndCloses() {
        adsEnabled(true)
        val dialog = floatEnvelope().apply { show() }
        dialog.click(R.id.iv_btn_open)
        idle()
        // The first idle runs the open request, and the second lets the placeholder finish, which
        // yields 1 with true and dismisses the dialog.
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(listOf(1f to true), results)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("shown", "reward"), events)
    }

    @Test
    fun floatEnvelopeClosedByBackPaysNothingAndWithAdsOffOpensForNothing() {
        adsEnabled(true)
        // Back with ads on yields 0 with false, the first entry in results.
        floatEnvelope().apply { show() }.onBackPressed()
        adsEnabled(false)
        val dialog = floatEnvelope().apply { show() }
        // With ads off, the close button is hidden at first and appears after three seconds.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_close).visibility)
        idle(3000)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)
        dialog.click(R.id.iv_btn_open)
        // Back gave 0 with false, and opening with ads off gave 0 with true.
        assertEquals(listOf(0f to false, 0f to true), results)
    }

    @Test
    fun turntableEnvelopePaysOnTheVideosCloseAndNothingOnBack() {
        adsEnabled(true)
        val listener = object : TurntableEnvelopeDialog.Listener {
            override fun onPrepare() { events += "prepare" }
            override fun onConfirm() { events += "confirm" }
            override fun onCancel() { events += "cancel" }
        }
        val dialog = TurntableEnvelopeDialog(dialogHost(), "wheel", false, listener) { m, ad -> results += m to ad }
        dialog.show()
        dialog.click(R.id.iv_btn_open)
        idle()
        idle(AdPlaceholder.SHOW_MILLIS)
        assertFalse(dialog.isShowing)
        // The second dialog takes true in the third position and is closed by back, adding 0 with
        // false and a cancel.
        TurntableEnvelopeDialog(dialogHost(), "wheel", true, listener) { m, ad -> results += m to ad }.apply { show() }.onBackPressed()
        assertEquals(listOf(1f to true, 0f to false), results)
        // Each dialog reports prepare first; the first ends with confirm after the video, the
        // second with cancel on back.
        assertEquals(listOf("prepare", "confirm", "prepare", "cancel"), events)
    }

    @Test
    fun turntableEnvelopeShowsItsInfoFlowAdOnceLoaded() {
        adsEnabled(true)
        // Passes a null listener; one idle is enough for the info-flow ad to fill ad_container.
        val dialog = TurntableEnvelopeDialog(dialogHost(), "wheel", false, null) { _, _ -> }.apply { show() }
        idle()
        assertEquals(1, dialog.findViewById<ViewGroup>(R.id.ad_container).childCount)
    }
}
