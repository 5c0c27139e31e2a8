/*
 * Drives LoginPhoneFragment in the dialog host against the server from startGameServer. The login
 * button enables only for an eleven-digit number, and a click requests a code and starts a
 * countdown that keeps the button disabled. The tourist button signs in as u1 and removes the
 * fragment. The server is stopped in finally.
 */
package com.alnoren.quizgame.function.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.dialog.dialogHost
import com.alnoren.quizgame.startGameServer
import com.alnoren.quizgame.userViewModel
import com.alnoren.quizgame.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class LoginPhoneTest {
    @Test
    fun elevenDigitsGetACodeThenTheFragmentSignsIn() {
        val server = startGameServer()
        try {
            val activity = dialogHost() as AppCompatActivity
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, LoginPhoneFragment()).commitNow()
            val phone = activity.findViewById<EditText>(R.id.et_phone_number)
            val button = activity.findViewById<TextView>(R.id.tv_login)
            // Ten digits keep the button disabled.
            phone.setText("1380000000")
            assertFalse(button.isEnabled)
            phone.setText("13800000000")
            button.performClick()
            // Once the code request succeeds, the button's text turns into the 60-second
            // countdown.
            waitFor("the code") { button.text.toString() == "60秒后重新获取" }
            assertFalse(button.isEnabled) // counting down

            // Clearing the user makes the next wait see only the new sign-in.
            userViewModel().userInfoLiveData.value = null
            activity.findViewById<View>(R.id.tv_login_tourists).performClick()
            waitFor("sign-in") { userViewModel().userInfoLiveData.value != null }
            assertEquals("u1", userViewModel().userInfoLiveData.value!!.userId)
            waitFor("the screen closes") { activity.supportFragmentManager.fragments.none { it is LoginPhoneFragment } }
        } finally {
            server.stop()
        }
    }
}
