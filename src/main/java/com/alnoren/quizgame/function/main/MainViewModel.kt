/*
 * Holds two LiveData values for the main screen: the function tab to switch to and a lottery type.
 * The getters return the mutable holders themselves, so any caller can both set and observe them.
 */
package com.alnoren.quizgame.function.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.FunctionType
import com.alnoren.quizgame.LotteryType

/**
 * The main screen's tab requests: a tab sets one, ReadableMainActivity switches to that tab.
 */
class MainViewModel : ViewModel() {
    private val targetFunction = MutableLiveData<FunctionType>()

    private val lotteryType = MutableLiveData<LotteryType>()

    fun getTargetFunction(): MutableLiveData<FunctionType> = targetFunction

    fun lotteryType(): MutableLiveData<LotteryType> = lotteryType
}
