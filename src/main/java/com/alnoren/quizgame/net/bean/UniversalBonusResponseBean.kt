/*
 * Gson shapes for the universal bonus call on the coin host: an empty request, and a reply that
 * bundles each feature's bonus configuration. Every config field is nullable and stays null when
 * the server leaves out its key, so readers must check each one before use.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.CoinHostConfig

/**
 * Sends no body fields; the path and the host are all it needs.
 */
class UniversalBonusRequestBean : BaseRequestBean() {
    companion object {
        const val REQUEST_PATH = "/api/v1/bonus/universal"
    }

    init {
        setRequestProperty(CoinHostConfig())
    }
}

/**
 * The bonus configs of each feature (keyA..keyF per crowd, see CustomizeConfig).
 */
class UniversalBonusResponseBean : BaseResponseBean<UniversalBonusResponseBean.BonusDTO>() {
    class BonusDTO {
        @SerializedName("idiom_configs")
        var idiomConfigs: CustomizeConfig? = null

        @SerializedName("lucky_red_packet_configs")
        var luckyRedPacketConfigs: CustomizeConfig? = null

        @SerializedName("lucky_turntable_configs")
        var luckyTurntableConfigs: CustomizeConfig? = null

        @SerializedName("customize_config")
        var customizeConfig: CustomizeConfig? = null

        /**
         * A MutableList, so code that holds it can add or remove entries in place.
         */
        @SerializedName("float_window_configs_list")
        var floatWindowConfigsList: MutableList<Config>? = null

        @SerializedName("new_user_red_package_config")
        var newUserRedPackageConfig: NewUserRedPackageConfig? = null
    }

    class NewUserRedPackageConfig {
        /**
         * New-user red packets the user may still take.
         */
        @SerializedName("user_get_times")
        var userGetTimes: Int = 0
    }
}
