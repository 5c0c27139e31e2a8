package com.alnoren.quizgame.function.feedback

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.dialog.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import quizgame.app.databinding.FeedbackImageLayoutBinding
import quizgame.app.databinding.FragmentFeedbackBinding

@RunWith(RobolectricTestRunner::class)
class FeedbackFormTest {
    @Test
    fun theArrowsPageThePicturesAndATypeWithTextSubmits() {
        val activity = dialogHost() as AppCompatActivity
        val fragment = FeedbackFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = DataBindingUtil.getBinding<FragmentFeedbackBinding>(fragment.requireView())!!
        idle()
        DataBindingUtil.getBinding<FeedbackImageLayoutBinding>(binding.recyclerView.getChildAt(0))!!.ivNext.performClick()
        idle()
        assertEquals(1, (binding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        binding.etContent.setText("The wheel froze")
        binding.executePendingBindings()
        assertFalse(binding.ivSubmit.isEnabled)

        binding.typeButtonTwo.performClick()
        binding.executePendingBindings()
        assertEquals(2, binding.getType().value)
        assertEquals("15/200", binding.tvCount.text.toString())
        assertTrue(binding.ivSubmit.isEnabled)

        binding.ivSubmit.performClick()
        idle()
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.isAdded)
    }
}
