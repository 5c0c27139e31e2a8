/*
 * Small UI helpers: posting work to the main thread through one shared Handler, toasts built from
 * the app context, LiveData updates that choose setValue or postValue by thread, styled text
 * spans, geometry helpers and view animations. The shake and progress animations store their
 * ObjectAnimator in the view's tag, and the matching cancel functions read it back. A start must
 * therefore come before its cancel, and nothing else may use that tag in between.
 */
package com.alnoren.quizgame.livedata

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.QuizAppState
import quizgame.common.R

/**
 * 切换到主线程执行方法。
 */
private val mainHandler = Handler(Looper.getMainLooper())
/**
 * Each call wraps the lambda in a new FunctionRunnable that the caller never sees, so only work
 * posted through postRunnableDelayed can later be withdrawn with removeFromMain.
 */
fun postOnMain(r: () -> Unit) {
  mainHandler.post(FunctionRunnable(r))
}
fun postOnMainDelayed(delayed: Long, r: () -> Unit) {
  mainHandler.postDelayed(FunctionRunnable(r), delayed)
}
fun postRunnableDelayed(delayed: Long, r: Runnable) {
  mainHandler.postDelayed(r, delayed)
}
fun removeFromMain(r: Runnable) = mainHandler.removeCallbacks(r)
fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
  Toast.makeText(QuizAppState.getContext(), text, duration).show()
}

fun showToastResource(@StringRes res: Int, duration: Int = Toast.LENGTH_SHORT) {
  Toast.makeText(QuizAppState.getContext(), res, duration).show()
}

fun showCenteredToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
  val toast = Toast.makeText(QuizAppState.getContext(), text, duration)
  toast.setGravity(Gravity.CENTER, 0, 0)
  toast.show()
}

/** 刷新LiveData，在主线程执行刷新setValue, 否则使用postValue */
fun <T> MutableLiveData<T>.notify() {
  if (Looper.myLooper() == Looper.getMainLooper()) {
    // Reassigning the same value makes observers run again. Off the main thread postValue is used
    // instead, and several posts made before the main thread runs deliver only the last value.
    value = value
  } else {
    this.postValue(value)
  }
}

fun <T> MutableLiveData<T>.setLiveDataValue(value: T) {
  if (Looper.myLooper() == Looper.getMainLooper()) {
    this.value = value
  } else {
    this.postValue(value)
  }
}

/** 构建富文本 */
fun String.buildStyledSpan(
  subString: String,
  @ColorInt textColor: Int? = null,
  spanStyle: Int? = null,
  spanSize: Int? = null,
  flags: Int,
  isFirst: Boolean = true
): SpannableString {
  val span = SpannableString(this)
  // subString must occur in the text, because indexOf returns -1 otherwise and setSpan rejects
  // that range. For "Win 100 coins" and "100", index is 4 and end is 7.
  val index = if (isFirst) indexOf(subString) else lastIndexOf(subString)
  val end = index + subString.length
  textColor?.apply {
    span.setSpan(ForegroundColorSpan(textColor), index, end, flags)
  }
  spanStyle?.apply {
    span.setSpan(StyleSpan(spanStyle), index, end, flags)
  }
  spanSize?.apply {
    // The true argument makes spanSize a dp value.
    span.setSpan(AbsoluteSizeSpan(spanSize, true), index, end, flags)
  }
  return span
}
fun buildStyledSpan(text: String, subString: String, @ColorInt textColor: Int) =
  text.buildStyledSpan(subString, textColor, flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

var Rect.centerX: Int
  get() = centerX()
  set(value) {
    // Moves the rect horizontally while keeping its width: width 10 with centre 50 gives left 45
    // and right 55.
    val width = width()
    left = value - width / 2
    right = left + width
  }

fun View.locateCenterInWindow(): IntArray {
  val locations = IntArray(2)
  getLocationInWindow(locations)
  // Adds half the width and height, truncated, to the top-left window position, so a view 101
  // pixels wide adds 50.
  locations[0] += (this.width / 2.0f).toInt()
  locations[1] += (this.height / 2.0f).toInt()
  return locations
}

/** 呼吸动画 */
fun startBreathAnimation(view: View) = with(view) {
  val animation: Animation = AnimationUtils.loadAnimation(this.context, R.anim.breath_anim)
  // A half-cycle CycleInterpolator rises and returns to the start within each pass, and the pass
  // repeats in reverse with no end.
  val cycleInterpolator = CycleInterpolator(0.5f)
  animation.repeatMode = Animation.REVERSE
  animation.repeatCount = Animation.INFINITE
  animation.interpolator = cycleInterpolator
  this.startAnimation(animation)
}

/** 抖动动画 */
fun View.startShakeAnimation(
  angle: Float,
  duration: Long,
  repeat: Boolean
) {
  // Keyframes at each tenth of the duration alternate between -angle and angle, starting and
  // ending at 0, so each pass leaves the view upright.
  val pvhRotate = PropertyValuesHolder.ofKeyframe(
      View.ROTATION,
      Keyframe.ofFloat(0f, 0f),
      Keyframe.ofFloat(.1f, -angle),
      Keyframe.ofFloat(.2f, angle),
      Keyframe.ofFloat(.3f, -angle),
      Keyframe.ofFloat(.4f, angle),
      Keyframe.ofFloat(.5f, -angle),
      Keyframe.ofFloat(.6f, angle),
      Keyframe.ofFloat(.7f, -angle),
      Keyframe.ofFloat(.8f, angle),
      Keyframe.ofFloat(.9f, -angle),
      Keyframe.ofFloat(1f, 0f)
  )
  val animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhRotate)
  animator.duration = duration
  animator.repeatCount = if (repeat) ObjectAnimator.INFINITE else 0
  animator.start()
  // The tag holds the animator for cancelShakeAnimation and replaces any existing tag.
  this.tag = animator
}

/**
 * The tag is cast to ObjectAnimator, so a tag holding any other type throws ClassCastException,
 * while a null tag does nothing.
 */
fun View.cancelShakeAnimation() {
  (this.tag as ObjectAnimator?)?.cancel()
  // Cancelling leaves the rotation wherever the animator stopped, so it is reset to 0 here.
  this.rotation = 0f
}

/** 开始进度条动画 */
fun startProgressAnimation(progressBar: ProgressBar, duration: Long) = with(progressBar) {
  // max equals the duration, so the bar is full exactly when the animator ends.
  this.max = duration.toInt()
  this.progress = 0
  val progressAnim = ObjectAnimator.ofInt(this, "progress", 0, duration.toInt()).apply {
    this.duration = duration
  }
  progressAnim.start()
  this.tag = progressAnim
}

/**
 * Without an animator in the tag nothing changes, including the progress; otherwise the bar is
 * left at max or 0.
 */
fun ProgressBar.cancelProgressAnimation(showMax: Boolean = true) {
  (this.tag as ObjectAnimator?)?.apply {
    this.cancel()
    this@cancelProgressAnimation.progress = if (showMax) this@cancelProgressAnimation.max else 0
  }
}
