// Stand-in for Pangle's (com.bytedance.sdk.openadsdk) SDK config and its builder.
package com.bytedance.sdk.openadsdk

class TTAdConfig private constructor(
    val appId: String?,
    val appName: String?,
    val useTextureView: Boolean,
    val titleBarTheme: Int,
    val allowShowNotify: Boolean,
    val allowShowPageWhenScreenLock: Boolean,
    val debug: Boolean,
    val directDownloadNetworkType: IntArray,
    val supportMultiProcess: Boolean
) {
    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var useTextureView = false
        private var titleBarTheme = 0
        private var allowShowNotify = false
        private var allowShowPageWhenScreenLock = false
        private var debug = false
        private var directDownloadNetworkType = IntArray(0)
        private var supportMultiProcess = false

        fun appId(appId: String?) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        fun useTextureView(use: Boolean) = apply { useTextureView = use }
        fun titleBarTheme(theme: Int) = apply { titleBarTheme = theme }
        fun allowShowNotify(allow: Boolean) = apply { allowShowNotify = allow }
        fun allowShowPageWhenScreenLock(allow: Boolean) = apply { allowShowPageWhenScreenLock = allow }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun directDownloadNetworkType(vararg types: Int) = apply { directDownloadNetworkType = types }
        fun supportMultiProcess(support: Boolean) = apply { supportMultiProcess = support }
        fun build() = TTAdConfig(appId, appName, useTextureView, titleBarTheme, allowShowNotify,
            allowShowPageWhenScreenLock, debug, directDownloadNetworkType, supportMultiProcess)
    }
}
