/*
 * Gson maps one coin entry: its code and the amount held, from the server's JSON keys.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName

class CoinInfo {
    @SerializedName("coin_code")
    var coinCode: String? = null

    @SerializedName("existing_coin")
    var existingCoin: Int = 0
}
