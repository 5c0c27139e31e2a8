/*
 * Shows a download-in-progress dialog with a circular progress bar and a hide link. The views are
 * looked up in onCreate, so the lateinit fields are only usable after it runs. The hide link plays
 * a sound, runs the callback set through setCallback, then dismisses.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.widget.TextView
import com.cs.bd.ad.R as AdR
import com.alnoren.quizgame.common.view.CircleProgressBar
import com.alnoren.quizgame.sound.ActionGuard
import quizgame.app.R
import android.os.Bundle

/**
 * 下载进行中的弹窗
 */
class QuizDownloadingDialog(
    activity: Activity, serverUserId: String, tag: String, layoutRes: Int = -1
) : QuizDialog<QuizDownloadingDialog>(activity, layoutRes, serverUserId = serverUserId,
    tag = tag) {

  private lateinit var progressBar: CircleProgressBar
  private lateinit var hideText: TextView
  /**
   * Starts at 0 and is applied to the bar once, in onCreate.
   */
  private var progress: Int = 0
  private var callback: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val contentView = LayoutInflater.from(activity)
        .inflate(R.layout.progressing_view, null)
    setContent(contentView)
    progressBar = contentView.findViewById(AdR.id.progress_bar)
    progressBar.setProgress(progress)

    hideText = contentView.findViewById(R.id.txt_hide)
    hideText.setOnClickListener {
      ActionGuard.play()
      callback?.invoke()
      dismiss()
    }
  }

  fun setCallback(callback: () -> Unit) {
    this.callback = callback
  }
}
