// Stand-in for GroMore's (com.bytedance.msdk) Pangle options and their builder.
package com.bytedance.msdk.api.v2

class GMPangleOption private constructor(
    val isPaid: Boolean,
    val isUseTextureView: Boolean,
    val titleBarTheme: Int,
    val allowShowNotify: Boolean,
    val allowShowPageWhenScreenLock: Boolean,
    val directDownloadNetworkType: IntArray
) {
    class Builder {
        private var isPaid = false
        private var isUseTextureView = false
        private var titleBarTheme = 0
        private var allowShowNotify = false
        private var allowShowPageWhenScreenLock = false
        private var directDownloadNetworkType = IntArray(0)

        fun setIsPaid(isPaid: Boolean) = apply { this.isPaid = isPaid }
        fun setIsUseTextureView(use: Boolean) = apply { isUseTextureView = use }
        fun setTitleBarTheme(theme: Int) = apply { titleBarTheme = theme }
        fun setAllowShowNotify(allow: Boolean) = apply { allowShowNotify = allow }
        fun setAllowShowPageWhenScreenLock(allow: Boolean) = apply { allowShowPageWhenScreenLock = allow }
        fun setDirectDownloadNetworkType(vararg types: Int) = apply { directDownloadNetworkType = types }
        fun build() = GMPangleOption(
            isPaid, isUseTextureView, titleBarTheme, allowShowNotify, allowShowPageWhenScreenLock, directDownloadNetworkType
        )
    }
}
