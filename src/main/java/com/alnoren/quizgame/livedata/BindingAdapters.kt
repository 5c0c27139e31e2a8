/*
 * Data-binding adapters that style the daily pack button and its item background from one integer
 * state, 0 through 3. bindPackState first applies a shared look with an orange text shadow, then
 * lets each state override the text, icon, padding, background and gravity. bindBgState picks one
 * of two backgrounds. Both throw IllegalStateException for any other state, so bound values must
 * stay in that range.
 */
package com.alnoren.quizgame.livedata

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.R

/** 礼包按钮状态 */
@BindingAdapter(requireAll = false, value = ["packState"])
fun bindPackState(button: TextView, state: Int) {
  val context = QuizAppState.getContext()
  button.run {
    background =
      context.resources.getDrawable(R.mipmap.three_meals_button_bg)
    // 设置按钮文字阴影
    setShadowLayer(
      context.resources.getDimension(R.dimen.sw_3dp),
      context.resources.getDimension(R.dimen.sw_2dp),
      context.resources.getDimension(R.dimen.sw_3dp),
      Color.parseColor("#F37200")
    )
    gravity = Gravity.START or Gravity.CENTER_VERTICAL
    // Bounds are set here because setCompoundDrawables draws with the drawable's existing bounds,
    // here 40 by 30 dp.
    val videoDrawable: Drawable = context.resources.getDrawable(R.mipmap.three_meals_button_video)
        .apply {
          setBounds(
            0,
            0,
            context.resources.getDimensionPixelSize(R.dimen.sw_40dp),
            context.resources.getDimensionPixelSize(R.dimen.sw_30dp)
          )
        }
    when (state) {
      // 已领取
      0 -> {
        // The received state undoes the shared styling: no icon, no shadow, a disabled background
        // and centred text.
        setCompoundDrawables(null, null, null, null)
        setText(R.string.pack_state_received)
        setPadding(0, 0, 0, 0)
        // 关闭阴影
        setShadowLayer(
          0f,
          0f,
          0f,
          Color.TRANSPARENT
        )
        background = context.resources.getDrawable(R.drawable.task_button_disabled)
        gravity = Gravity.CENTER
      }
      // 早起播放
      1 -> {
        // The early and late states keep the shared background and shadow, and their left padding
        // of 21 or 35 dp moves the icon and text away from the start edge.
        setCompoundDrawables(videoDrawable, null, null, null)
        setText(R.string.pack_state_receive_early)
        setPadding(context.resources.getDimensionPixelSize(R.dimen.sw_21dp), 0, 0, 0)
      }
      // 晚到播放
      2 -> {
        setCompoundDrawables(videoDrawable, null, null, null)
        setText(R.string.pack_state_receive_lately)
        setPadding(context.resources.getDimensionPixelSize(R.dimen.sw_35dp), 0, 0, 0)
      }
      // 待领取
      3 -> {
        // Pending keeps the shared background and shadow but shows centred text with no icon.
        setCompoundDrawables(null, null, null, null)
        setText(R.string.pack_state_pending_receive)
        setPadding(0, 0, 0, 0)
        gravity = Gravity.CENTER
      }
      else -> throw IllegalStateException()
    }
  }
}

@BindingAdapter(requireAll = false, value = ["bgState"])
fun bindBgState(view: View, state: Int) {
  when (state) {
    0 -> {
      // 已领取
      view.setBackgroundResource(R.mipmap.three_meals_item_one_bg)
    }
    1, 2, 3 -> {
      view.setBackgroundResource(R.mipmap.three_meals_item_two_bg)

    }
    else -> throw IllegalStateException()

  }
}
