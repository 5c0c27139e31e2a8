/*
 * Drives AdLoader and AdShowUtil through AdPlaceholder under Robolectric. Each test loads an ad
 * for a position number and attaches a listener that records callbacks into events, in order. It
 * then shows the ad and advances the main looper by the placeholder's show time. The tests check
 * the callback order and that the placeholder view is added to and removed from the activity
 * content. They also check that a shown ad is taken out of the loader. Earlier loads are forgotten
 * as each test's activity is built, so cached ads from one test never reach the next.
 */
package com.alnoren.quizgame.ad

import adstandin.AdPlaceholder
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.ad.loader.AdLoader
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdShowUtil
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.event.AdLoadState
import com.alnoren.quizgame.dialog.forgetEarlierAdLoads
import com.alnoren.quizgame.dialog.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsLoadShowTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { forgetEarlierAdLoads() }
    /**
     * Looked up on each read, so it always reflects the views attached at that moment.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)
    private val events = mutableListOf<String>()

    /** Loads [position] and returns its bean, with a listener that records the events. */
    private fun loaded(position: Int, options: ((AdBean) -> Unit)? = null): AdBean {
        // The load must be in flight right after the call and finish only once the looper is
        // idled. The success state is checked before getAd, whose !! relies on it.
        AdLoader.loadAd(activity, position, sizeCallback = options)
        assertTrue(AdLoader.isLoading(position))
        idle()
        assertTrue(AdLoader.getAdLiveData(position).value!!.data is AdLoadState.Success)
        // The listener is attached after loading, so events holds only what happens from the show
        // onward.
        return AdLoader.getAd(position)!!.apply {
            setAdListener(object : AdBean.AdListenerAdapter() {
                override fun onAdShowed() { events += "shown" }
                override fun onRewardVerified() { events += "reward $rewardAmount" }
                override fun onAdClosed() { events += "closed" }
            })
        }
    }

    @Test
    fun rewardedVideoPaysThenCloses() {
        val bean = loaded(44)
        AdShowUtil.showAd(AdShowRequest(activity, bean.data))
        assertEquals(listOf("shown"), events)
        assertEquals(1, content.childCount)
        // a shown ad is spent
        assertNull(AdLoader.getAd(44))

        // Advancing by SHOW_MILLIS lets the placeholder run out: a rewarded ad verifies its
        // reward, 1.0 here, before it closes and removes its view.
        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(listOf("shown", "reward 1.0", "closed"), events)
        assertEquals(0, content.childCount)
    }

    @Test
    fun interstitialCoversTheActivityThenCloses() {
        AdShowUtil.showAd(AdShowRequest(activity, loaded(40).data))
        val placeholder = content.getChildAt(0) as TextView
        assertTrue(placeholder.text.startsWith("Ad placeholder"))
        assertEquals(listOf("shown"), events)

        idle(AdPlaceholder.SHOW_MILLIS)
        assertEquals(listOf("shown", "closed"), events)
        assertEquals(0, content.childCount)
    }

    @Test
    fun nativeAdShowsInItsContainerUntilClosed() {
        // Starts GONE, so the later VISIBLE check proves that showing the ad reveals the
        // container.
        val container = NativeAdContainer(activity).apply { visibility = View.GONE }
        content.addView(container)
        // The size callback sets the bean's width before it is returned, and the shown ad view
        // takes that 300 as its layout width.
        val bean = loaded(43) { it.width = 300 }
        assertEquals(300, bean.width)

        var closed = false
        AdShowUtil.showAd(AdShowRequest(activity, bean.data, container) { closed = true })
        assertEquals(View.VISIBLE, container.visibility)
        val adView = container.getChildAt(0) as ViewGroup
        assertEquals(300, adView.layoutParams.width)
        assertEquals(listOf("shown"), events)

        assertFalse(closed)
        // the close mark of the stand-in's ad reports a dislike, which runs the request's close callback
        adView.getChildAt(1).performClick()
        assertTrue(closed)
    }
}
