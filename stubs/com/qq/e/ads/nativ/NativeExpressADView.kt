// Stand-in for Tencent GDT's (com.qq.e) native express ad view: render() fills it with a placeholder creative.
package com.qq.e.ads.nativ

import adstandin.AdPlaceholder
import android.content.Context
import android.widget.FrameLayout

class NativeExpressADView(context: Context, private val posId: String) : FrameLayout(context) {
    fun render() {
        // Renders at once, with no render callback, unlike GDT.
        removeAllViews()
        addView(AdPlaceholder.view(context, posId))
    }
}
