/*
 * Animates a shower of tappable red packets and bombs. submitData stores the items and derives
 * each item's fall time. onBindViewHolder picks the bomb or packet image, wires taps that report
 * to OnRedPacketCallback and play a Lottie effect, and staggers each item's start delay by its
 * position. createAnimator moves the view along a random cubic path from createPath. createPath
 * spreads consecutive paths over three horizontal bands kept in the shared intervals list. Until
 * submitData runs, binding and animation use the defaults of 6000 ms and 6.
 */
package com.alnoren.quizgame.function.redpacketrain

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import quizgame.app.R
import java.util.Random

class RedPacketAdapter : RedPacketRainView.BaseRedPacketAdapter<RedPacketData>(R.layout.item_red_packet) {
    /**
     * A horizontal range of x positions. Its length must be at least 1, because createPath passes
     * the length to Random.nextInt.
     */
    class AnimInterval(val start: Float, private val end: Float) {
        val length: Float
            get() {
                return end - start
            }
    }
    /**
     * Stays null until setCallback is called, so earlier taps only play their effects.
     */
    private var callback:OnRedPacketCallback?=null
    private val random = Random()
    /**
     * Default fall time, used until submitData replaces it with a value derived from the item
     * count.
     */
    private var fallDuration=6000L
    private var dropCount=6
    // Horizontal bands still free for the next path; refilled once all three are used
    private val intervals = ArrayList<AnimInterval>()
    fun submitData(data: List<RedPacketData>,totalDuration:Long=10000,batchCount: Int=6){
        setPages(data)
        // Gives each item's fall time, e.g. 10000 ms × 6 / 30 items = 2000 ms. data must be
        // non-empty, because the Long division by its size throws otherwise.
        fallDuration=totalDuration*batchCount/data.size
        dropCount=batchCount
    }
    private fun createPath(group: ViewGroup,index:Int,view:View):Path{
        val path = Path()
        // Measures with unspecified specs to get the view's natural size before it is laid out.
        view.measure(0,0)
        val availableWidth = group.width - view.measuredWidth
        val height = group.height
        val segmentWidth=availableWidth/3f
        // For a 1020 px group and a 120 px view, the bands (left edges) are [60,300], [300,600] and [600,900].
        if (intervals.isEmpty())
        {
            intervals.add(AnimInterval(view.measuredWidth/2f, availableWidth/3f))
            intervals.add(AnimInterval(availableWidth/3f, segmentWidth*2))
            intervals.add(AnimInterval(segmentWidth*2, availableWidth.toFloat()))

        }
        // Picking and removing a random free band means every three consecutive paths use each
        // band once, in random order.
        val interval=if (intervals.size==1)
            intervals[0]
        else
            intervals[random.nextInt(intervals.size)]
        intervals.remove(interval)
        // Starts one view-height above the top at a random x, so the view enters from off screen.
        // Path x values are left edges, because the animator drives View.X.
        path.moveTo(random.nextInt(availableWidth).toFloat(), -view.measuredHeight.toFloat())
        // The first control point lies in the top half, the second in the bottom half, and the end
        // on the bottom edge. All three x values fall inside the chosen band.
        path.cubicTo(
            (random.nextInt(interval.length.toInt()) + interval.start).toFloat(), random.nextInt(height / 2).toFloat(),
            (random.nextInt(interval.length.toInt()) + interval.start).toFloat(), (height / 2) + random.nextInt(height / 2).toFloat(),
            (random.nextInt(interval.length.toInt()) + interval.start).toFloat(), height.toFloat())
        return path
    }
    override fun onBindViewHolder(
        parent: ViewGroup,
        holder: RedPacketRainView.RedPacketHolder
    ) {
        // A null page list gives null data, which binds as a red packet worth 0.
        val data=getPages()?.get(holder.position)
        // type 1 marks a bomb, and exactly one of the two images is made visible.
        val isBomb=data?.type==1
        val bombImage=holder.view.findViewById<ImageView>(R.id.iv_bomb)
        bombImage.visibility=if(isBomb){
            View.VISIBLE
        }else{
            View.GONE
        }
        val rpImage=holder.view.findViewById<ImageView>(R.id.iv_rp)
        rpImage.visibility=if(isBomb){
            View.GONE
        }else{
            View.VISIBLE
        }
        // Reports the hit, swaps the bomb image for its Lottie effect, and hides the effect when
        // it ends or is cancelled.
        holder.view.findViewById<ImageView>(R.id.iv_bomb).setOnClickListener{
            callback?.onBombClicked()
            holder.view.findViewById<ImageView>(R.id.iv_bomb).visibility=View.GONE
            holder.view.findViewById<LottieAnimationView>(R.id.lottie_bomb).visibility=View.VISIBLE
            holder.view.findViewById<LottieAnimationView>(R.id.lottie_bomb).playAnimation()
            holder.view.findViewById<LottieAnimationView>(R.id.lottie_bomb).addAnimatorListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    holder.view.findViewById<LottieAnimationView>(R.id.lottie_bomb).visibility=View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    holder.view.findViewById<LottieAnimationView>(R.id.lottie_bomb).visibility=View.GONE
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
        }
        // Passes the packet's amount, or 0 when there is no data. It then plays the lose animation
        // in place of the image and hides it and the bonus text when it finishes.
        holder.view.findViewById<ImageView>(R.id.iv_rp).setOnClickListener{
            callback?.onRedPacketClicked(data?.amount?:0)

            holder.view.findViewById<LottieAnimationView>(R.id.lottie_rp_lose).visibility=View.VISIBLE
            holder.view.findViewById<ImageView>(R.id.iv_rp).visibility=View.GONE
            holder.view.findViewById<LottieAnimationView>(R.id.lottie_rp_lose).playAnimation()
            holder.view.findViewById<LottieAnimationView>(R.id.lottie_rp_lose).addAnimatorListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    holder.view.findViewById<LottieAnimationView>(R.id.lottie_rp_lose).visibility=View.GONE
                    holder.view.findViewById<TextView>(R.id.tv_bonus).visibility=View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                    holder.view.findViewById<LottieAnimationView>(R.id.lottie_rp_lose).visibility=View.GONE
                    holder.view.findViewById<TextView>(R.id.tv_bonus).visibility=View.GONE
                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
        }
        // Staggers items by position. With 2000 ms and 6 per batch, each item waits 333 ms longer
        // than the one before, so item 6 starts at 1998 ms.
        holder.motion.setStartDelay(holder.position*(fallDuration/dropCount))
    }

    override fun createAnimator(
        parent: ViewGroup,
        holder: RedPacketRainView.RedPacketHolder
    ): ObjectAnimator {
        val path = createPath(parent, holder.position, holder.view)
        holder.motion.path=path
        // Random tilt between -30 and 30 degrees.
        val rotation=if (random.nextInt(2)==0){
            30f*random.nextFloat()
        }else{
            -30f*random.nextFloat()
        }
        val redPacketPathAnimation = RedPacketPathAnimation(path,rotation, holder.view)
        // nextInt(4) yields 0 to 3, so this duration is 0.6 to 0.9 of fallDuration, e.g. 1200 to
        // 1800 ms for 2000 ms.
        redPacketPathAnimation.setDuration((fallDuration*(random.nextInt(4)*0.1+0.6)).toLong())
        // The returned animator moves X and Y together along the path over the full fallDuration.
        val animator = ObjectAnimator.ofFloat(holder.view, View.X, View.Y, path)
        animator.duration=fallDuration
        return animator
    }
    fun setCallback(callback: OnRedPacketCallback){
        this.callback=callback
    }
    interface OnRedPacketCallback{
        fun onRedPacketClicked(amount:Int)
        fun onBombClicked()
    }
}
