/*
 * Shows the charging screen, with charged minutes, the day's charge count, the battery level and
 * the charging visuals. All values come from the BatteryMonitor singleton's LiveData. Each
 * observer is bound to viewLifecycleOwner, so updates reach only a live view, and each one writes
 * straight into views it looks up with requireView. Two buttons lead elsewhere: one switches the
 * hosting ShopActivity to tab 1 and the other launches DrinkActivity.
 */
package com.alnoren.quizgame.shop.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.shop.ShopActivity
import com.alnoren.quizgame.shop.drink.DrinkActivity

import quizgame.app.R

class ShopChargeFragment : BaseFragment() {

    private val prefManager = PrefManager.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_charge_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This cast requires the fragment to be hosted by ShopActivity.
        requireView().findViewById<ImageView>(R.id.iv_answer).setOnClickListener {
            (activity as ShopActivity).selectTab(1)
        }

        requireView().findViewById<ImageView>(R.id.iv_drink).setOnClickListener {
            DrinkActivity.launcher.launch(requireActivity())
        }
        // The observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // never touch a destroyed view. Any value already held is delivered when the view starts.
        BatteryMonitor.instance.chargeMinuteData.observe(viewLifecycleOwner, Observer { minute ->
            val durationView = requireView().findViewById<TextView>(R.id.tv_duration)
            durationView.text = minute.toString()
        })
        BatteryMonitor.instance.chargeCountData.observe(viewLifecycleOwner, Observer { count ->
            showChargeCount(count)
        })
        BatteryMonitor.instance.chargingData.observe(viewLifecycleOwner, Observer { charging ->
            applyChargingVisuals(charging)
        })
        BatteryMonitor.instance.powerLevelData.observe(viewLifecycleOwner, Observer { level ->
            requireView().findViewById<TextView>(R.id.tv_battery_small).text =
                getString(R.string.charge_current_battery_percent, level)
            // Levels 0 to 20 use the red animation and 21 to 50 use yellow. Everything else,
            // including values outside 0..100, falls to green.
            when (level) {
                in 0..20 -> {
                    requireView().findViewById<LottieAnimationView>(R.id.battery_view)
                        .setAnimation(R.raw.shop_battery_red)
                }
                in 21..50 -> {
                    requireView().findViewById<LottieAnimationView>(R.id.battery_view)
                        .setAnimation(R.raw.shop_battery_yellow)
                }
                else -> {
                    requireView().findViewById<LottieAnimationView>(R.id.battery_view)
                        .setAnimation(R.raw.shop_battery_green)
                }
            }
            // The result of minOf is scaled by 0.9 and shifted by 0.1, so a result in 0..1 lands in
            // 0.1..1.0; a result of 0.5 gives 0.55.
            requireView().findViewById<LottieAnimationView>(R.id.battery_view).progress =
                minOf(1f, level * 1f / 100f) * 0.90f + 0.1f
            requireView().findViewById<TextView>(R.id.tv_battery_big).text =
                getString(R.string.charge_battery_percent, level)
        })
    }

    /**
     * The two branches mirror each other. Charging shows the flash, the small percent text and the
     * looping charge animation, and hides the bubble and the cl_charge group. Not charging does
     * the reverse and stops the animation.
     */
    private fun applyChargingVisuals(charging: Boolean) {
        if (charging) {
            requireView().findViewById<ImageView>(R.id.iv_flash).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_battery_small).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).visibility =
                View.VISIBLE

            requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).playAnimation()

            requireView().findViewById<ImageView>(R.id.iv_bubble).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_charge).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_flash).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_battery_small).visibility = View.INVISIBLE
            // GONE removes the animation from layout, while the other views use INVISIBLE and keep
            // their space.
            requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).visibility =
                View.GONE

            // The animation is cancelled as well as hidden, so it does not keep running while out
            // of view.
            requireView().findViewById<LottieAnimationView>(R.id.lv_charge_anim).cancelAnimation()

            requireView().findViewById<ImageView>(R.id.iv_bubble).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_charge).visibility = View.VISIBLE
        }
    }

    private fun showChargeCount(count: Int) {
        requireView().findViewById<TextView>(R.id.tv_count).text = count.toString()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
