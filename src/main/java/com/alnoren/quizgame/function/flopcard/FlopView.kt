/*
 * Lays out nine FlopItemView cards and drives both the intro shake sequence and automatic
 * flipping. itemViews keeps all nine in fixed index order, and unflippedItems is rebuilt from it
 * after each sync or flip end; the shake runnable, flipRandomItem and setIsCanFlop all work on
 * that subset. Card states persist through FlopCardManager as a list of booleans where true means
 * flipped. This list is read at construction and written in setFlopState. A finished flip records
 * its index and calls the finish callback set by the host.
 */
package com.alnoren.quizgame.function.flopcard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alnoren.quizgame.statistic.AnalyticsEvents
import com.alnoren.quizgame.livedata.startShakeAnimation
import quizgame.app.R

class FlopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * A card's index in this list is the position reported through FlipCallback and its index into
     * the saved state list.
     */
    private val itemViews = mutableListOf<FlopItemView>()
    private val unflippedItems = mutableListOf<FlopItemView>()
    private var animatorIndex = 0
    /**
     * This stays -1 until a card in this view finishes a flip; after that, setFlopState marks that
     * index as flipped instead of trimming.
     */
    private var selectedIndex = -1

    private var animating = false

    private var finishCallback: (() -> Unit)? = null

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    private fun setAnimatorIndex(index: Int) {
        // The upper bound is size, not size − 1, because the runnable treats animatorIndex == size
        // as the end of the sequence.
        this.animatorIndex = index.coerceIn(0, unflippedItems.size)
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.flop_view, this, true)

        itemViews.add(findViewById(R.id.fl_one))
        itemViews.add(findViewById(R.id.fl_two))
        itemViews.add(findViewById(R.id.fl_three))
        itemViews.add(findViewById(R.id.fl_four))
        itemViews.add(findViewById(R.id.fl_five))
        itemViews.add(findViewById(R.id.fl_six))
        itemViews.add(findViewById(R.id.fl_seven))
        itemViews.add(findViewById(R.id.fl_eight))
        itemViews.add(findViewById(R.id.fl_nine))

        // syncItemStates indexes the state by card position, so the saved list needs at least nine
        // entries.
        syncItemStates(FlopCardManager.getFlopState())

        setFlopResult(object : FlipCallback {
            override fun onFlipStart() {
                // This locks every card in unflippedItems while one card animates.
                setIsCanFlop(false)
            }

            override fun onFlip(position: Int) {
                AnalyticsEvents.trackDrawClick()
            }

            override fun onFlipEnd(position: Int) {
                selectedIndex = position

                setIsCanFlop(true)
                unflippedItems.clear()
                // The list is rebuilt before the host is called, so flipRandomItem, triggered from
                // the reward dialog, picks only among face-down cards.
                unflippedItems.addAll(itemViews.filter { !it.isFlipped() })

                finishCallback?.invoke()
            }
        })
    }


    private val flipRunnable = object : Runnable {
        override fun run() {
            // For example, with three unflipped cards, the runs at 0, 750 and 1500 ms shake cards
            // 0, 1 and 2, and the run at 2250 ms finds index 3 equal to size, unlocks the cards
            // and tries an automatic flip.
            if (animatorIndex >= unflippedItems.size) {
                setAnimating(false)
                setIsCanFlop(true)
                flipRandomItem()
            } else {
                setAnimating(true)
                unflippedItems[animatorIndex].startShakeAnimation(10f, 750L, false)
                mainHandler.postDelayed(this, 750)
                setAnimatorIndex(animatorIndex + 1)
                // Cards stay locked for the whole shake sequence; only the end branch unlocks
                // them.
                setIsCanFlop(false)
            }
        }
    }

    fun start() {
        // Each pass shakes the cards still unflipped from the first one.
        setAnimatorIndex(0)
        mainHandler.post(flipRunnable)
    }

    fun flipRandomItem() {
        if (!FlopCardManager.isAutoOpenFlop) return

        // randomOrNull returns null on an empty list, so nothing happens once every card is
        // flipped.
        unflippedItems.randomOrNull()?.let {
            it.flip()
        }
    }

    fun setIsCanFlop(canFlop: Boolean) {
        unflippedItems.forEach { it.setCanFlop(canFlop) }
    }

    private fun setFlopResult(callback: FlipCallback) {
        itemViews.forEachIndexed { index, itemView ->
            itemView.setCallback(callback, index)
        }
    }

    fun setFlopFinish(callback: () -> Unit) {
        this.finishCallback = callback
    }

    fun setFlopState(count: Int) {
        // With nine or more remaining and no face-down card left, the board resets: every card
        // shows unflipped and can be chosen again.
        if (count >= 9) {
            if (unflippedItems.isEmpty()) {
                itemViews.forEach {
                    it.setFlopState(false)
                }
                unflippedItems.addAll(itemViews)
            }
        } else {
            val state = FlopCardManager.getFlopState().toMutableList()
            if (selectedIndex == -1) {
                val unflippedCount = state.count { !it }
                // For example, count 3 with all nine unflipped gives indices 0–2 false and 3–8
                // true, so only as many cards stay face-down as flops remain.
                if (count < unflippedCount) {
                    for (i in state.indices) {
                        state[i] = i > count - 1
                    }
                }
                FlopCardManager.saveFlopState(state)
                syncItemStates(state)
            } else {
                // The item view has already animated here, so only the saved state changes, not
                // the views.
                state[selectedIndex] = true
                FlopCardManager.saveFlopState(state)
            }
        }
    }

    private fun syncItemStates(state: List<Boolean>) {
        itemViews.forEachIndexed { index, itemView ->
            itemView.setFlopState(state[index])
        }

        unflippedItems.clear()
        unflippedItems.addAll(itemViews.filter { !it.isFlipped() })
    }

    companion object {
        /**
         * All FlopView instances share this handler; it posts to the main looper, so the runnable
         * touches the views on the UI thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
