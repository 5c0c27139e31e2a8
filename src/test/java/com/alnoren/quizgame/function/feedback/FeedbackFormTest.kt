/*
 * Tests FeedbackFragment hosted in a plain activity against the test server. The arrow on a
 * picture pages the picture list. Submit is enabled only once a type is chosen and content is
 * given; the server then records the feedback for the signed-in user and the fragment removes
 * itself. With the server down, the submit shows the network error toast and the fragment stays.
 * The binding is read back from the fragment's view, and executePendingBindings applies the edits
 * before the bound values are checked.
 */
package com.alnoren.quizgame.function.feedback

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.signIn
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.waitFor
import gameserver.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import quizgame.app.R
import quizgame.app.databinding.FeedbackImageLayoutBinding
import quizgame.app.databinding.FragmentFeedbackBinding

@RunWith(RobolectricTestRunner::class)
class FeedbackFormTest {
    private lateinit var server: GameServerStandIn

    @Before
    fun setUp() {
        server = startGameServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theArrowsPageThePicturesAndATypeWithTextSubmits() {
        // The user id keys the server's feedback record checked at the end.
        val userId = signIn().userInfoLiveData.value!!.userId!!
        val activity = dialogHost() as AppCompatActivity
        val fragment = FeedbackFragment()
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = DataBindingUtil.getBinding<FragmentFeedbackBinding>(fragment.requireView())!!
        idle()
        // The next arrow on the first picture item scrolls the list to position 1.
        DataBindingUtil.getBinding<FeedbackImageLayoutBinding>(binding.recyclerView.getChildAt(0))!!.ivNext.performClick()
        idle()
        assertEquals(1, (binding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        binding.etContent.setText("The wheel froze")
        binding.etContact.setText("qq 12345")
        binding.executePendingBindings()
        // Content and contact alone leave submit disabled while no type is chosen.
        assertFalse(binding.ivSubmit.isEnabled)

        binding.typeButtonTwo.performClick()
        binding.executePendingBindings()
        assertEquals(2, binding.getType().value)
        // The counter shows the content's length, 15 characters for "The wheel froze", over the
        // limit of 200.
        assertEquals("15/200", binding.tvCount.text.toString())
        assertTrue(binding.ivSubmit.isEnabled)

        binding.ivSubmit.performClick()
        // The fragment leaves once the server answers, so its removal marks success.
        waitFor("the server's answer") { !fragment.isAdded }
        assertEquals(listOf(GameServerStandIn.Feedback(2, "The wheel froze", "qq 12345")), server.feedbacks[userId])
        assertEquals(activity.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withTheServerDownTheFormStaysOpenWithTheNetworkError() {
        // The server stops before any request, so the submit fails with a network error.
        server.stop()
        val activity = dialogHost() as AppCompatActivity
        val fragment = FeedbackFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = DataBindingUtil.getBinding<FragmentFeedbackBinding>(fragment.requireView())!!
        // Content and a type are enough for the submit to send; the contact stays empty.
        binding.etContent.setText("The wheel froze")
        binding.typeButtonTwo.performClick()
        binding.executePendingBindings()
        binding.ivSubmit.performClick()
        waitFor("the network error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast())
        // After the error the fragment is still added, with its input in place.
        assertTrue(fragment.isAdded)
    }
}
