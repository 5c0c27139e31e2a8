/*
 * Gson maps each field from its snake_case JSON key. WithdrawViewModel's rate uses only coinAmount
 * and cashAmount, and only those of the first option.
 */
package com.alnoren.quizgame.function.withdraw

import com.google.gson.annotations.SerializedName

/**
 * A withdraw option of the server's cash-out rules: coinAmount coins give cashAmount cash.
 */
class WithdrawItem {
    @SerializedName("coin_amount")
    var coinAmount: Int = 0

    @SerializedName("cash_amount")
    var cashAmount: Float = 0f

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("channel")
    var channel: Int = 0
}
