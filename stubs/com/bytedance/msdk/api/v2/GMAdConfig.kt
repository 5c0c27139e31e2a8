// Stand-in for GroMore's (com.bytedance.msdk) SDK config and its builder.
package com.bytedance.msdk.api.v2

class GMAdConfig private constructor(
    val appId: String?,
    val appName: String?,
    val openAdnTest: Boolean,
    val pangleOption: GMPangleOption?,
    val debug: Boolean
) {
    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var openAdnTest = false
        private var pangleOption: GMPangleOption? = null
        private var debug = false

        fun setAppId(appId: String?) = apply { this.appId = appId }
        fun setAppName(appName: String?) = apply { this.appName = appName }
        fun setOpenAdnTest(openAdnTest: Boolean) = apply { this.openAdnTest = openAdnTest }
        fun setPangleOption(pangleOption: GMPangleOption) = apply { this.pangleOption = pangleOption }
        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun build() = GMAdConfig(appId, appName, openAdnTest, pangleOption, debug)
    }
}
