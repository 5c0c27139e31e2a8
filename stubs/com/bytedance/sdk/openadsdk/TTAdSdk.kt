// Stand-in for Pangle's (com.bytedance.sdk.openadsdk) SDK entry: init keeps the app's config.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    var config: TTAdConfig? = null
        private set

    /**
     * This stub ignores the context and starts no SDK.
     */
    fun init(context: Context, config: TTAdConfig) {
        this.config = config
    }
}
