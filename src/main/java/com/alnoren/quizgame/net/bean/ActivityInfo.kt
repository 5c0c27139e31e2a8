/*
 * Gson-mapped holder for an activity's type and join amount, which defaults to 0.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName

class ActivityInfo {

    @SerializedName("activity_type")
    var activityType: String? = null

    @SerializedName("join_amount")
    var joinAmount = 0

}
