/*
 * loadAd creates an AdBean, asks MAdData to load the ad under the position's id and style, then
 * caches the bean and posts success on that position's LiveData. Each position has at most one
 * load in flight, tracked in loading. getAd hands out the cached bean until it has been shown, and
 * clearShown drops spent beans. The maps are not synchronised, and the load callback runs on the
 * main thread.
 */
package com.alnoren.quizgame.ad.loader

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.ad.AdBean
import com.alnoren.quizgame.common.ad.AdStyle
import com.alnoren.quizgame.common.ad.data.MAdData
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.event.AdLoadState

/**
 * 广告加载: loads the ad of a position (module id) through GroMore, keeps it until it is shown and reports each load
 * on the position's LiveData.
 */
object AdLoader {

    /** A rewarded video pays one multiple of its base reward. */
    private const val REWARD_AMOUNT = 1f

    /**
     * Holds the last loaded bean per position; a new load replaces it, whether spent or not.
     */
    private val cache = HashMap<Int, AdBean>()
    /**
     * Positions whose load has not called back yet; loadAd ignores these.
     */
    private val loading = HashSet<Int>()
    /**
     * One LiveData per position, created on first request, so observers can attach before any
     * load.
     */
    private val states = HashMap<Int, MutableLiveData<Resource<AdLoadState>>>()

    /** The style of each position, as its callers use it (no module config is read from the ad server). */
    private fun styleOf(position: Int) = when (position) {
        // Positions not listed fall to REWARD_VIDEO; for example, 8 loads a full-screen video and
        // 99 a rewarded one.
        25, 26 -> AdStyle.SPLASH
        8, 16, 57 -> AdStyle.FULL_SCREEN_VIDEO
        5, 9, 13, 17, 40, 41, 42 -> AdStyle.INTERSTITIAL
        6, 10, 14, 18, 21, 27, 28, 31, 33, 36, 37, 39, 43, 46, 48, 52 -> AdStyle.NATIVE
        else -> AdStyle.REWARD_VIDEO
    }

    /**
     * getOrPut keeps a single LiveData per position, so observers from getAdLiveData and the value
     * set after a load meet on the same object.
     */
    private fun state(position: Int) = states.getOrPut(position) { MutableLiveData() }

    /** Starts a load unless one runs for [position]; [sizeCallback] sets the new bean's width first. */
    fun loadAd(activity: Activity, position: Int, sizeCallback: ((AdBean) -> Unit)? = null) {
        // add returns false while this position is already loading, so a second call returns at
        // once.
        if (!loading.add(position)) return
        // A new bean for every load, so listeners set on an earlier bean are not carried over.
        val bean = AdBean(position)
        // Runs before the load so that MAdData gets the width set here; without it the width stays
        // 0, which MAdData treats as the container's width.
        sizeCallback?.invoke(bean)
        MAdData.load(activity, position.toString(), styleOf(position), bean.width, REWARD_AMOUNT) { data ->
            loading.remove(position)
            // setData also points the data back at this bean, so the SDK's events reach the bean's
            // listeners.
            bean.data = data
            cache[position] = bean
            // Listeners hear the load before the LiveData does; by now, only listeners added in
            // sizeCallback can be on this new bean.
            bean.notifyLoaded()
            // Every success posts a new Resource, including for a position that was reloaded.
            state(position).value = Resource(AdLoadState.Success(position))
        }
    }

    /** The loaded ad of [position], null once it has been shown. */
    fun getAd(position: Int): AdBean? = cache[position]?.takeUnless { it.isShown }

    fun hasAd(position: Int) = getAd(position) != null

    fun isLoading(position: Int) = position in loading

    fun getAdLiveData(position: Int): LiveData<Resource<AdLoadState>> = state(position)

    /** Drops the ads already shown, but [keep]'s. */
    fun clearShown(keep: Int?) {
        // Removing through the values view takes the entries out of the map. A null keep matches
        // no position, so every shown bean is dropped; beans not yet shown always stay.
        cache.values.removeAll { it.isShown && it.position != keep }
    }
}
