/*
 * Shared helpers for the Robolectric tests: a server per test, polling of the main looper until a
 * condition holds, sign-in, and orderly teardown of a main screen. Every view model comes from
 * AppViewModelProvider, so state set by one test stays for the next unless these helpers reset it.
 */
package com.alnoren.quizgame

import android.os.Looper
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.dialog.forgetEarlierAdLoads
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.CoinNetworkClient
import gameserver.GameServerStandIn
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the game server stand-in on a free 127.0.0.1 port and points the host settings at it; the user an
 * earlier test signed in on its own server is forgotten.
 */
fun startGameServer(): GameServerStandIn = GameServerStandIn().start().also {
    // Later client requests go to this port.
    CoinNetworkClient.hostOverride = "http://127.0.0.1:${it.port}"
    forgetEarlierAdLoads()
    userViewModel().userInfoLiveData.value = null
}

/** Runs the main looper (server answers arrive there) until the condition holds, at most 10 s. */
fun waitFor(what: String, condition: () -> Boolean) {
    // The deadline is 10_000 ms from the first call; once it passes, the assert fails with the
    // waited-for name.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives server threads time to answer between looper runs.
        Thread.sleep(5)
    }
}

fun userViewModel(): UserViewModel = AppViewModelProvider.getProvider()[UserViewModel::class.java]

/** Signs this device in on the current server and waits for its balance. */
fun signIn(): UserViewModel = userViewModel().apply {
    load(true, null)
    // A null result also ends the wait, since null is not a LoadingResult; the assert below then
    // fails.
    waitFor("sign-in") { resultLiveData.value?.data !is LoadResult.LoadingResult }
    assertTrue(resultLiveData.value?.data is LoadResult.SuccessResult)
}

fun UserViewModel.balance(): Int? = userInfoLiveData.value?.coinInfoLiveData?.value?.existingCoin

/**
 * Destroys a main screen, and closes its dialogs, once the property fetch it started has ended: a
 * fetch cut off by a test's end leaves the view model's in-progress flag set, and every later fetch
 * returns at once; a dialog left showing (the daily sign-in) keeps SignInManager from making another.
 */
fun ActivityController<*>.closeAfterFetch() {
    val global = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
    // fetchStarted is private, so it is read by reflection.
    val fetching = GlobalPropertyViewModel::class.java.getDeclaredField("fetchStarted").apply { isAccessible = true }
    waitFor("the property fetch") { !fetching.getBoolean(global) }
    ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
    // pause, stop and destroy follow the activity lifecycle order.
    pause().stop().destroy()
}

/** Runs a forced global-property fetch to its end; one started elsewhere (by a sign-in) ends first. */
fun syncProperties() {
    val global = AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
    val start = System.currentTimeMillis()
    var done = false
    global.launch { global.initPropertyData(true); done = true }
    // A fetch time at or after start proves this fetch ended. With start 1000, a fetch stamped 990
    // by an earlier sign-in doesn't count, and a missing time counts as 0.
    waitFor("properties") { done && (global.getFetchTime(GlobalPropertyViewModel.CONFIG_TYPE_GLOBAL) ?: 0) >= start }
}
