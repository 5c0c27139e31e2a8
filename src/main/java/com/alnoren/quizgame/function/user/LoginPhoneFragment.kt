/*
 * A phone-number screen that requests a verification code and hosts the other sign-in choices,
 * laid out by the captcha type taken from the arguments. onCreate fixes captchaType. onViewCreated
 * then sets the title, the button text and which sign-in options show, and attaches observers to
 * the login view model's countdown and captcha result and to the user view model's result and user
 * info. Clicks reach ClickHandler, which reaches the fragment through FragmentRef and calls the
 * view models. ResultObserver turns failures from the user view model into toasts or retry
 * dialogs, whose RetryAction calls ClickHandler again.
 */
package com.alnoren.quizgame.function.user

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.ErrorMapper
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.common.data.Resource
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.dialog.QuizSimpleDialog
import com.alnoren.quizgame.sound.ActionGuard
import com.alnoren.quizgame.function.user.model.UserInfo
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.livedata.showToast
import com.alnoren.quizgame.view.LoadingView
import quizgame.app.R
import quizgame.app.databinding.FragmentLoginPhoneBinding

class LoginPhoneFragment : BaseAppFragment() {

    /**
     * Scoped to the activity rather than this fragment, so the countdown and captcha result are
     * shared with anything else in the same activity that asks for this view model. Being lazy, it
     * must first be read while the fragment is attached.
     */
    val loginViewModel: LoginPhoneViewModel by lazy {
        ViewModelProvider(activity as AppCompatActivity).get(LoginPhoneViewModel::class.java)
    }

    // 获取验证码类型，sign_in 注册/登录；bind 绑定手机号；un_bind 解绑手机号；logout 注销账号
    var captchaType = "sign_in"
        /**
         * Only onCreate assigns it; ClickHandler.requestCaptcha reads it and passes it to
         * sendCaptcha.
         */
        private set

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key both give sign_in. A value other than bind, un_bind
        // or logout gets the sign-in layout in onViewCreated, but the user-info observer is
        // attached only for sign_in exactly.
        captchaType = arguments?.getString("key_captcha_type", "sign_in") ?: "sign_in"
        if (captchaType == "bind") {
            // Runs on every onCreate, so a recreated fragment reports the guide event again.
            val userInfo = getUserViewModel().userInfoLiveData.value!!
            AnalyticsEvents.trackPhoneNoBindingGuide(userInfo.userId)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_login_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding receives only the click handler; the rest of the method finds views by id
        // through requireView, which returns the view passed in here.
        val binding = FragmentLoginPhoneBinding.bind(view)
        val clickHandler = ClickHandler(this)
        binding.clickHandler = clickHandler

        val title: String
        val buttonText: String
        // bind, un_bind and logout share one layout that hides the register text and the other
        // sign-in options; only the title and button text differ between them.
        if (captchaType == "bind" || captchaType == "un_bind" || captchaType == "logout") {
            title = if (captchaType == "bind") {
                getString(R.string.bind_phone_tips_title)
            } else if (captchaType == "logout") {
                getString(R.string.test_logout)
            } else {
                getString(R.string.test_unbind_phone)
            }
            buttonText = if (captchaType == "bind") {
                getString(R.string.bind)
            } else if (captchaType == "logout") {
                getString(R.string.log_off)
            } else {
                getString(R.string.unbind)
            }
            requireView().findViewById<TextView>(R.id.tv_register_des).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_alipay).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_wechat).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_tourists).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_title).visibility = View.GONE
            requireView().findViewById<View>(R.id.line1).visibility = View.GONE
            requireView().findViewById<View>(R.id.line2).visibility = View.GONE
        } else {
            title = getString(R.string.login_phone_tips_title)
            buttonText = getString(R.string.login)
            requireView().findViewById<TextView>(R.id.tv_register_des).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_alipay).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_wechat).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_tourists).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_title).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line1).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.line2).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        // Zero restores the button text chosen above; any other value is divided by 1000 with Long
        // division, so 59500 shows 59. Every value re-evaluates whether the button is enabled.
        loginViewModel.countDownLiveData.observe(viewLifecycleOwner, {
            if (0L == it) {
                requireView().findViewById<TextView>(R.id.tv_login).text =
                    buttonText
                updateLoginButtonState()
            } else {
                requireView().findViewById<TextView>(R.id.tv_login).text = getString(
                    R.string.next_get_verification_code_hint_symbol,
                    it / 1000
                )
                updateLoginButtonState()
            }
        })

        // Tied to viewLifecycleOwner, like the observers below, so they stop when the view is
        // destroyed and a new set is attached if the view is built again.
        getUserViewModel().resultLiveData.observe(viewLifecycleOwner, ResultObserver(this, clickHandler))
        if (captchaType == "sign_in") {
            // A sign-in made from here closes the screen; the user signed in when it opened does not.
            val openedWith = getUserViewModel().userInfoLiveData.value
            getUserViewModel().userInfoLiveData.observe(viewLifecycleOwner, Observer { userInfo: UserInfo? ->
                if (null == userInfo || userInfo === openedWith) {
                    return@Observer
                }
                // Back to the main screen: the screens stacked over it go too.
                if (arguments?.getBoolean("key_pop_back_to_main", false) == true) {
                    // A null name with the inclusive flag pops every entry on
                    // parentFragmentManager's back stack before closeFragment runs.
                    parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
                closeFragment()
            })
        }

        loginViewModel.resultLiveData.observe(viewLifecycleOwner, {
            // Resources without data are skipped, so only an actual LoadResult changes the loading
            // view.
            val result = it.data ?: return@observe
            if (result is LoadResult.LoadingResult) {
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            } else if (result is LoadResult.SuccessResult) {
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE

                Logger.debug("LoginPhoneFragment", "获取验证码成功")
            } else if (result is LoadResult.FailureResult) {
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                // 3009 and 3017 only show toasts. Every other code opens a dialog built from
                // ErrorMapper.
                when (result.code) {
                    3009 /* 获取验证码次数超限*/ -> {
                        showToast(getString(R.string.error_verification_code_limit))
                    }
                    3017 -> {
                        showToast(getString(R.string.get_verification_code_fail))
                    }
                    else -> {
                        val errorDisplay = ErrorMapper.map(result.code)
                        QuizSimpleDialog(requireActivity(), tag = "", message = getDialogMessage())
                            .setTitle(errorDisplay.titleRes)
                            .setMessage(errorDisplay.messageRes)
                            .setButton(R.string.retry) {
                                it.dismiss()
                                // Retrying goes through the same handler as the button, so it
                                // reads the field again, saves the number again and sends with the
                                // current captchaType.
                                clickHandler.requestCaptcha()
                            }
                            .show()
                    }
                }
            }
        })

        val prefManager = PrefManager.getInstance()
        // A number saved by an earlier requestCaptcha is filled in. With none saved, the keyboard
        // is requested for the empty field instead; if the fragment has no context, nothing
        // happens.
        val rememberedPhone = prefManager.getString("key_login_phone_number", "")
        if (TextUtils.isEmpty(rememberedPhone)) {
            context?.let { ctx ->
                val inputMethodManager = ctx.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputMethodManager.showSoftInput(
                    requireView().findViewById<EditText>(R.id.et_phone_number),
                    InputMethodManager.SHOW_FORCED
                )
            }
        } else {
            // The watcher is added only after this, so restoring the number runs neither
            // updateLoginButtonState nor the clear-icon update.
            requireView().findViewById<EditText>(R.id.et_phone_number).setText(rememberedPhone)
        }

        requireView().findViewById<EditText>(R.id.et_phone_number)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Each edit re-checks the button and shows the clear icon only while the field
                // holds text.
                override fun afterTextChanged(s: Editable?) {
                    updateLoginButtonState()
                    requireView().findViewById<ImageView>(R.id.tv_clean).visibility =
                        if (requireView().findViewById<EditText>(R.id.et_phone_number).text.isNotEmpty()) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Until the countdown has a value, this returns and leaves the button as it is. After that,
     * the button is enabled only at zero with a valid number: 11 characters at zero enables it,
     * while 10 characters, or a countdown of 30000, disables it.
     */
    private fun updateLoginButtonState() {
        val ldValue = loginViewModel.countDownLiveData.value ?: return
        requireView().findViewById<TextView>(R.id.tv_login).isEnabled =
            0L == ldValue && isPhoneNumberValid()
    }

    private fun isPhoneNumberValid(): Boolean {
        // Only the length is tested: any text of exactly 11 characters passes, whatever its
        // characters are.
        return requireView().findViewById<EditText>(R.id.et_phone_number).text.length == 11
    }

    /**
     * A named class rather than a lambda, so RetryAction can reach the click handler through this
     * observer.
     */
    private class ResultObserver(
        private val fragment: LoginPhoneFragment,
        private val clickHandler: ClickHandler
    ) : Observer<Resource<LoadResult>> {
        override fun onChanged(it: Resource<LoadResult>) {
            val result = it.data ?: return
            when (result) {
                is LoadResult.LoadingResult -> {
                    fragment.requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
                }
                is LoadResult.SuccessResult -> {
                    fragment.requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                }
                is LoadResult.FailureResult -> {
                    fragment.requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                    when (result.code) {
                        // Code 2 shows the result's message as a toast, or an empty string if the
                        // message is null. Other codes open the ErrorMapper dialog, whose retry
                        // button runs RetryAction.
                        2 -> {
                            showToast(result.message ?: "")
                        }
                        else -> {
                            val errorDisplay = ErrorMapper.map(result.code)
                            QuizSimpleDialog(fragment.requireActivity(), tag = "", message = fragment.getDialogMessage())
                                .setTitle(errorDisplay.titleRes)
                                .setMessage(errorDisplay.messageRes)
                                .setButton(R.string.retry, listener = RetryAction(result, this))
                                .show()
                        }
                    }
                }
            }
        }

        /**
         * Chooses the retry from the result's extra: 1 calls loginWithAlipay, 3 calls
         * loginByDefault and 5 calls loginWithWechat. A non-Int extra, or any other number, only
         * dismisses the dialog.
         */
        class RetryAction(
            private val result: LoadResult,
            private val observer: ResultObserver
        ) : (Dialog) -> Unit {
            override fun invoke(dialog: Dialog) {
                dialog.dismiss()
                val extra = result.extra
                if (extra is Int) {
                    when (extra) {
                        1 -> {
                            observer.clickHandler.loginWithAlipay()
                        }
                        3 -> {
                            observer.clickHandler.loginByDefault()
                        }
                        5 -> {
                            observer.clickHandler.loginWithWechat()
                        }
                    }
                }
            }
        }
    }

    /**
     * Every method calls ActionGuard.play first and then returns quietly if fragment() gives null,
     * so a click after the fragment is gone still plays but does nothing else.
     */
    class ClickHandler(fragment: LoginPhoneFragment) : BaseFragment.FragmentRef<LoginPhoneFragment>(fragment) {
        /**
         * 微信登录
         */
        fun loginWithWechat() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            // Passes only a context and no second argument, whereas loginWithAlipay passes the
            // activity and 1.
            fragment.getUserViewModel().login(fragment.requireContext())
        }

        /**
         * 阿里登录
         */
        fun loginWithAlipay() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            fragment.getUserViewModel().login(fragment.requireActivity(), 1)
        }

        /**
         * 登录
         */
        fun loginByDefault() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            fragment.getUserViewModel().defaultLogin()
        }

        /**
         * 获取验证码
         */
        fun requestCaptcha() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            val phoneNumber = fragment.requireView().findViewById<EditText>(R.id.et_phone_number).text.toString()
            val prefManager = PrefManager.getInstance()
            // The number is stored before the send, whatever its outcome, so the next time this
            // screen opens it is filled in again.
            prefManager.putString("key_login_phone_number", phoneNumber).apply()
            fragment.loginViewModel.sendCaptcha(phoneNumber, fragment.captchaType)
        }

        fun clearPhoneInput() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            // Clearing the text fires the watcher, which re-checks the button and hides the clear
            // icon.
            fragment.view?.findViewById<EditText?>(R.id.et_phone_number)?.setText("")
        }

        /**
         * 返回
         */
        fun closeFragment() {
            ActionGuard.play()
            val fragment = fragment() ?: return
            // Delegates to the fragment's own closeFragment, which the user-info observer also
            // calls after a new sign-in.
            fragment.closeFragment()
        }
    }
}
