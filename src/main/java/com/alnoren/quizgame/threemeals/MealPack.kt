/*
 * Holds a pack's type, multiplier and free hour window, and exposes its state as LiveData, which
 * stays unset until MealPackManager.refresh fills it.
 */
package com.alnoren.quizgame.threemeals

import androidx.lifecycle.MutableLiveData

/**
 * One meal pack of the day, claimable for free in [startHour, endHour). [stateData]: 0 received
 * today, 1 before its hours (video to claim early), 2 after them (video to make up), 3 claimable.
 * [type]: 3 breakfast, 2 lunch, 1 dinner.
 */
class MealPack(val type: Int, val multiplier: Float, val startHour: Int, val endHour: Int) {
    val stateData = MutableLiveData<Int>()
}
