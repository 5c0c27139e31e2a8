/*
 * Gson-mapped entry holding nine optional string fields, all null until set from the JSON.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName

class Config {
    @SerializedName("key_a")
    var keyA: String? = null

    @SerializedName("key_b")
    var keyB: String? = null

    @SerializedName("key_c")
    var keyC: String? = null

    @SerializedName("key_d")
    var keyD: String? = null

    @SerializedName("key_e")
    var keyE: String? = null

    @SerializedName("key_f")
    var keyF: String? = null

    @SerializedName("key_g")
    var keyG: String? = null

    @SerializedName("key_h")
    var keyH: String? = null

    /**
     * CustomizeConfig.getConfigByCrowd compares this field with the crowd key to choose an entry.
     */
    @SerializedName("key_i")
    var keyI: String? = null

    /**
     * Prints all nine fields, with null ones shown as "null".
     */
    override fun toString(): String {
        return "Config(keyA=$keyA, keyB=$keyB, keyC=$keyC, keyD=$keyD, keyE=$keyE, keyF=$keyF, keyG=$keyG, keyH=$keyH, keyI=$keyI)"
    }
}
