/*
 * Shows a dialog saying an update download has finished, with the version name and an install
 * button, and it cannot be closed by tapping outside. The caller registers the install action
 * through setInstallCallback, and the button runs it before dismissing.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.base.services.version.Version
import quizgame.app.R

/**
 * 下载完成提示弹窗
 */
class QuizDownloadFinishDialog(
    activity: Activity, serverUserId: String, tag: String, private val version: Version
) : QuizDialog<QuizDownloadFinishDialog>(activity, serverUserId = serverUserId, tag = tag) {

  /**
   * Null until setInstallCallback is called; if the button is pressed with none set, the dialog
   * just closes.
   */
  private var installCallback: (() -> Unit)? = null
  private lateinit var finishText: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setCanceledOnTouchOutside(false)

    this.setHeadView(R.mipmap.dialog_logo_new_version_install)
    val contentView = LayoutInflater.from(activity)
        .inflate(R.layout.download_finish_layout, null)
    setContent(contentView)
    setPrimaryButton(R.string.install_app) {
      installCallback?.invoke()
      dismiss()
    }
    finishText = contentView.findViewById(R.id.txt_download_finish)
    // The version name comes first, directly followed by the localized finish text with no
    // separator.
    finishText.text = "${version.versionName}${activity.getString(R.string.apk_download_finish)}"
  }

  fun setInstallCallback(callback: () -> Unit) {
    this.installCallback = callback
  }
}
