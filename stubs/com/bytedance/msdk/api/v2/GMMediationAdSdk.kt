// Stand-in for GroMore's (com.bytedance.msdk) SDK entry: initialize keeps the app's config.
package com.bytedance.msdk.api.v2

import android.content.Context

object GMMediationAdSdk {
    var config: GMAdConfig? = null
        private set

    /**
     * This stub ignores the context and starts no SDK.
     */
    fun initialize(context: Context, config: GMAdConfig) {
        this.config = config
    }
}
