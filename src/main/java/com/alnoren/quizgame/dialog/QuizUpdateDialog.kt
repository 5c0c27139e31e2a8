/*
 * Shows a version-update prompt on top of QuizDialog. onCreate sets the header image and the
 * upgrade and ignore buttons, inflates the update description layout, and fills its title and log
 * from the given Version. Each button runs its optional callback and then dismisses. Each time the
 * dialog is shown, it saves the current server time under a preference key.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.base.services.version.Version
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import quizgame.app.R

class QuizUpdateDialog(
    activity: Activity,
    serverUserId: String,
    tag: String,
    private val version: Version,
    layoutRes: Int = -1
) : QuizDialog<QuizUpdateDialog>(activity, layoutRes, serverUserId = serverUserId, tag = tag) {

    /**
     * Set through setOnUpgradeListener. While it is null, the upgrade button only dismisses the
     * dialog.
     */
    private var upgradeCallback: (() -> Unit)? = null

    private var ignoreCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHeadView(R.mipmap.dialog_logo_new_version_found)
        setPrimaryButton(R.string.upgrade) {
            upgradeCallback?.invoke()
            dismiss()
        }
        setSubButton(R.string.ignore_upgrade) {
            ignoreCallback?.invoke()
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.content_layout).setOnClickListener {
            // 拦截点击，避免触至dialog关闭
        }
        // A tap on the container outside the content area closes the dialog. The empty listener on
        // content_layout keeps taps inside the content from counting here.
        findViewById<FrameLayout>(R.id.dialog_container).setOnClickListener {
            dismiss()
        }
        setContent(view = LayoutInflater.from(activity).inflate(R.layout.update_desc_layout, null))
        // The update log view comes from the layout inflated just above, so this lookup has to
        // follow setContent.
        txtTitle = findViewById(quizgame.common.R.id.txt_title)
        txtUpdate = findViewById(R.id.txt_update_log)

        txtTitle.text = version.detail
        txtUpdate.text = version.updateLog
    }

    private lateinit var txtTitle: TextView

    private lateinit var txtUpdate: TextView

    /**
     * The callbacks are read only when a button is clicked, so they can be set before or after the
     * dialog is shown.
     */
    fun setOnUpgradeListener(callback: () -> Unit) {
        upgradeCallback = callback
    }

    fun setOnIgnoreListener(callback: () -> Unit) {
        ignoreCallback = callback
    }

    override fun onShow() {
        super.onShow()
        // This uses server time rather than the device clock, and it is rewritten on every show,
        // so the key holds the time of the latest display.
        PrefManager.getInstance().put("key_version_update_show_date", ServerTime.helper.getServerTimeMillis()).apply()
    }

}
