/*
 * Common base of request bodies. Each subclass sets its host with setRequestProperty in its init,
 * and hostConfig is transient, so only accessToken and the subclass fields go into the JSON.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.net.HostConfig

/**
 * Body of a server request (sent as JSON); the host config says where it goes.
 */
open class BaseRequestBean {
    @Transient
    lateinit var hostConfig: HostConfig
        private set

    /**
     * The signed-in user's token; CoinNetworkClient fills it in when left null.
     */
    @SerializedName("access_token")
    var accessToken: String? = null

    fun setRequestProperty(config: HostConfig) {
        hostConfig = config
    }
}
