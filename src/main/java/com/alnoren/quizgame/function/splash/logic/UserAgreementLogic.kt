/*
 * Shows the user-agreement overlay during splash and reports the user's choice through the result
 * callback. showAgreement attaches a full-screen view, built lazily from the activity, and drives
 * a small stage machine. The notice comes first, a first disagree switches to an exit
 * confirmation, and a second disagree reports false; agreeing at either stage stores consent and
 * reports true. The dialog texts get clickable spans that open the agreement and privacy pages or
 * only emphasise permission wording, and each click is tracked according to the current stage. The
 * activity is held weakly and checked for finishing or destruction before attaching or navigating.
 */
package com.alnoren.quizgame.function.splash.logic

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.function.user.agreement.AgreementPreferences
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.utils.NavigationUtils
import java.lang.ref.WeakReference
import quizgame.app.R

internal class UserAgreementLogic(
    activity: BaseAppActivity,
    private val rootView: View?,
    onLogicFinish: (result: Boolean) -> Unit
) : SplashLogicBase<Boolean>(null, onLogicFinish) {

    companion object {
        private const val TAG = "SplashLogic_UserAgreement"
        private const val TAG_USER_AGREEMENT = "UserAgreement"
        /**
         * The stage value decides both what onDisagree does and which analytics event reportChoice
         * sends.
         */
        private const val STAGE_NONE = 0 // 未展示
        private const val STAGE_USER_NOTICE = 1 // 展示协议提示
        private const val STAGE_USER_NOTICE_CONFIRM = 2 // 展示对话框
    }

    /**
     * Held weakly so this logic does not keep the activity alive; contentViewLazy still needs it
     * reachable on first access, or the !! throws.
     */
    private val activityRef = WeakReference(activity)

    private var stage = STAGE_NONE
    /**
     * Set once the overlay has been found in or posted to its parent, so later calls skip
     * attaching; hideAgreement never clears it, because the hidden overlay stays in the hierarchy.
     */
    private var agreementShown = false

    private val contentViewLazy = lazy {
        val activity = activityRef.get()!!
        val context: Context = activity
        val agreementView = FrameLayout(context)
        // The tag lets attachToWindow find an already attached copy of this view in the parent.
        agreementView.tag = TAG_USER_AGREEMENT
        LayoutInflater.from(context).inflate(R.layout.layout_user_agreement, agreementView, true)
        agreementView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The choice is reported before onAgree because reportChoice reads the stage, and onAgree
        // resets it to none through hideAgreement.
        agreementView.findViewById<TextView>(R.id.tv_tips_continue).setOnClickListener {
            reportChoice(1)
            onAgree()
        }
        // Reports 2 first for the same reason; onDisagree then either advances to the confirm
        // stage or ends with false.
        agreementView.findViewById<TextView>(R.id.tv_tips_cancel).setOnClickListener {
            reportChoice(2)
            onDisagree()
        }
        agreementView
    }

    private val contentView: FrameLayout
        get() = contentViewLazy.value

    fun showAgreement() {
        Logger.debug(TAG, "展示用户协议")
        // Runs only from stage none, so a second call while the dialog is showing does nothing; if
        // attachToWindow returns false because no live activity exists, stage stays none and
        // nothing is shown.
        if (stage == STAGE_NONE && attachToWindow()) {
            stage = STAGE_USER_NOTICE

            val context = contentView.context
            val contentView = this.contentView
            val dialogLayout = contentView.findViewById<View>(R.id.fl_tips)
            val dialogTitle = contentView.findViewById<TextView>(R.id.tv_tips_dialog_title)
            val dialogContent = contentView.findViewById<TextView>(R.id.tv_tips_dialog_desc)
            val cancelBtn = contentView.findViewById<TextView>(R.id.tv_tips_cancel)
            val permissionContent = contentView.findViewById<TextView>(R.id.tv_privacy_content)

            // Fades in from transparent over 300 ms; hideAgreement only toggles visibility, so a
            // later reshow starts again from alpha 0.
            dialogLayout.visibility = View.VISIBLE
            dialogLayout.alpha = 0f
            dialogLayout.animate().alpha(1f).setDuration(300).start()
            // Texts are set before the span helpers, which read the plain text back and search it
            // for the link phrases.
            dialogTitle.text = context.getString(R.string.user_notice)
            dialogContent.text = context.getString(R.string.user_notice_desc)
            cancelBtn.text = context.getString(R.string.disagree)

            dialogContent.applyAgreementSpans()
            permissionContent.applyPermissionSpans()

            AnalyticsEvents.trackUserNoticeShow()
        }
    }

    /**
     * Reached only through onDisagree in the notice stage; it rewrites the same dialog's title,
     * body and cancel label instead of opening a new view, and redoes the spans because the new
     * text replaces the old spannable.
     */
    private fun showExitConfirm() {
        Logger.debug(TAG, "展示用户协议确定")
        if (stage == STAGE_USER_NOTICE) {
            stage = STAGE_USER_NOTICE_CONFIRM

            val context = contentView.context
            val contentView = this.contentView
            val dialogTitle = contentView.findViewById<TextView>(R.id.tv_tips_dialog_title)
            val dialogContent = contentView.findViewById<TextView>(R.id.tv_tips_dialog_desc)
            val cancelBtn = contentView.findViewById<TextView>(R.id.tv_tips_cancel)
            val permissionContent = contentView.findViewById<TextView>(R.id.tv_privacy_content)

            dialogTitle.text = context.getString(R.string.tips)
            dialogContent.text = context.getString(R.string.splash_tips_desc)
            cancelBtn.text = context.getString(R.string.exit_app)

            dialogContent.applyAgreementSpans()
            permissionContent.applyPermissionSpans()

            AnalyticsEvents.trackUserNoticeConfirmationShow()
        }
    }

    /**
     * Returns to stage none and hides only the fl_tips child; the overlay frame stays attached to
     * its parent.
     */
    private fun hideAgreement() {
        Logger.debug(TAG, "隐藏用户协议")
        if (stage != STAGE_NONE) {
            stage = STAGE_NONE
            contentView.findViewById<View?>(R.id.fl_tips)?.isVisible = false
        }
    }

    /**
     * Returns true when the overlay is, or will be, in the hierarchy. The parent is rootView when
     * that is a ViewGroup, otherwise the activity's decor view. addView is posted, so the overlay
     * appears on a later frame while this already returns true. Without a live activity it returns
     * false.
     */
    private fun attachToWindow(): Boolean {
        if (agreementShown) {
            return true
        }
        getAliveActivity()?.also { activity ->
            val parent = rootView as? ViewGroup ?: activity.window.decorView as ViewGroup
            // Reading contentView here builds the lazy view if needed; finding it already attached
            // skips a second add.
            if (parent.findViewWithTag<View>(TAG_USER_AGREEMENT) == contentView) {
                agreementShown = true
                return true
            }
            Logger.debug(TAG, "添加控件到 [$parent]")
            agreementShown = true
            parent.post {
                parent.addView(contentView)
                parent.requestLayout()
            }
        } ?: return false
        return true
    }

    /**
     * Marks the agreement and privacy phrases as coloured links that report 3 or 4 and navigate.
     * toString drops any earlier spans, so calling this again after a text change starts clean.
     * Each phrase is located by its first occurrence, and spans run start to start plus length
     * with the end exclusive. For example, a 4-character phrase at index 10 covers 10 up to 14.
     * Both the ClickableSpan and the ForegroundColorSpan cover that same range.
     */
    private fun TextView.applyAgreementSpans() {
        val str = text.toString()
        val context = context
        val spannableString = SpannableString(str)
        val color = ContextCompat.getColor(context, R.color.color_f04a4e)
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                reportChoice(3)
                navigateToAgreement()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val stringAgreementSpan = context.getString(R.string.user_agreement_span)
        val startIndex = str.indexOf(stringAgreementSpan)
        spannableString.setSpan(
            agreementSpan,
            startIndex,
            startIndex + stringAgreementSpan.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex,
            startIndex + stringAgreementSpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                reportChoice(4)
                navigateToPrivacy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val stringPrivacySpan = context.getString(R.string.privacy_policy_span)
        val startIndex2 = str.indexOf(stringPrivacySpan)
        spannableString.setSpan(
            privacySpan,
            startIndex2,
            startIndex2 + stringPrivacySpan.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex2,
            startIndex2 + stringPrivacySpan.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod is what makes ClickableSpan clicks fire; highlight colour 0 hides the
        // press highlight.
        text = spannableString
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = 0
    }

    /**
     * Same pattern for four permission phrases with color_bold_black; their spans underline and
     * bold the text, but clicks do nothing, so they only emphasise.
     */
    private fun TextView.applyPermissionSpans() {
        val str = text.toString()
        val context = context
        val spannableString = SpannableString(str)
        val color = ContextCompat.getColor(context, R.color.color_bold_black)
        val storePermissionSpan = StorePermissionSpan()
        val storePermissionText = context.getString(R.string.store_permissions)
        val startIndex1 = str.indexOf(storePermissionText)
        spannableString.setSpan(
            storePermissionSpan,
            startIndex1,
            startIndex1 + storePermissionText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex1,
            startIndex1 + storePermissionText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val collectInfoSpan = CollectInfoSpan()
        val collectInfoText = context.getString(R.string.collect_info)
        val startIndex2 = str.indexOf(collectInfoText)
        spannableString.setSpan(
            collectInfoSpan,
            startIndex2,
            startIndex2 + collectInfoText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex2,
            startIndex2 + collectInfoText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val calendarAccessSpan = CalendarAccessSpan()
        val calendarAccessText = context.getString(R.string.calendar_access)
        val startIndex3 = str.indexOf(calendarAccessText)
        spannableString.setSpan(
            calendarAccessSpan,
            startIndex3,
            startIndex3 + calendarAccessText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex3,
            startIndex3 + calendarAccessText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val equipmentInfoSpan = EquipmentInfoSpan()
        val equipmentInfoText = context.getString(R.string.equipment_info)
        val startIndex4 = str.indexOf(equipmentInfoText)
        spannableString.setSpan(
            equipmentInfoSpan,
            startIndex4,
            startIndex4 + equipmentInfoText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(color),
            startIndex4,
            startIndex4 + equipmentInfoText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        text = spannableString
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = 0
    }

    /**
     * Consent is stored in app state and preferences before hiding and reporting true, so the
     * callback already sees it as accepted.
     */
    private fun onAgree() {
        Logger.debug(TAG, "同意用户协议")
        QuizAppState.setUserAgreementAccepted(true)
        AgreementPreferences.getInstance().isAgreed = true
        hideAgreement()
        resultCallback?.invoke(true)
    }

    /**
     * A disagree in the notice stage only switches to the confirmation; false is reported only
     * from the confirm stage, and stage none ignores the click.
     */
    private fun onDisagree() {
        if (stage == STAGE_USER_NOTICE) {
            showExitConfirm()
        } else if (stage == STAGE_USER_NOTICE_CONFIRM) {
            Logger.debug(TAG, "不同意用户协议")
            hideAgreement()
            resultCallback?.invoke(false)
        }
    }

    private fun navigateToAgreement() {
        Logger.debug(TAG, "跳转到用户协议界面")
        getAliveActivity()?.also { activity ->
            NavigationUtils.toUserAgreement(activity)
        }
    }

    private fun navigateToPrivacy() {
        Logger.debug(TAG, "跳转到隐私协议界面")
        getAliveActivity()?.also { activity -> NavigationUtils.toPrivacyPolicy(activity) }
    }

    /**
     * Null when the activity was collected, is finishing or is destroyed, so attaching and
     * navigation are skipped in those cases.
     */
    private fun getAliveActivity(): BaseAppActivity? {
        return activityRef.get()?.let { activity ->
            if (activity.isFinishing || activity.isDestroyed) {
                null
            } else {
                activity
            }
        }
    }

    /**
     * Codes are 1 continue, 2 cancel, 3 agreement link and 4 privacy link, sent as strings to the
     * event for the current stage; nothing is sent in stage none.
     */
    private fun reportChoice(type: Int) {
        if (stage == STAGE_USER_NOTICE) {
            AnalyticsEvents.trackUserNoticeClick(type.toString())
        } else if (stage == STAGE_USER_NOTICE_CONFIRM) {
            AnalyticsEvents.trackUserNoticeConfirmationClick(type.toString())
        }
    }

    /**
     * Emphasis-only span: link colour, underline and fake bold, with a click that does nothing.
     */
    private class CalendarAccessSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }

        override fun onClick(widget: View) {
            // nothing to do
        }
    }

    /**
     * Same styling and no-op click as CalendarAccessSpan, applied to the store-permission phrase.
     */
    private class StorePermissionSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }

        override fun onClick(widget: View) {
            // nothing to do
        }
    }

    /**
     * Same styling and no-op click, applied to the collect-info phrase.
     */
    private class CollectInfoSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }

        override fun onClick(widget: View) {
            // nothing to do
        }
    }

    /**
     * Same styling and no-op click, applied to the equipment-info phrase.
     */
    private class EquipmentInfoSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
        }

        override fun onClick(widget: View) {
            // nothing to do
        }
    }
}
