// Stand-in for GroMore's (com.bytedance.msdk) native ads: GMUnifiedNativeAd loads them, GMNativeAd is one ad (its
// express view, or its assets for a self-rendered layout), GMNativeAdListener and GMViewBinder as the SDK's.
// Loads succeed; the creative is a placeholder; the ad reports shown once its view is on screen.
package com.bytedance.msdk.api.v2.ad.nativeAd

import adstandin.AdPlaceholder
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.msdk.api.v2.GMDislikeCallback

class GMUnifiedNativeAd(private val context: Context, private val adUnitId: String) {
    /** Loads [count] ads whose views are [width] px wide (0: as wide as their container). */
    fun loadAd(width: Int, count: Int, onLoaded: (List<GMNativeAd>) -> Unit) {
        AdPlaceholder.post { onLoaded(List(count) { GMNativeAd(context, adUnitId, width) }) }
    }
}

interface GMNativeAdListener {
    fun onAdClick()

    fun onAdShow()
}

class GMNativeAd(context: Context, adUnitId: String, width: Int) {

    /**
     * These are fixed values in this stub, while the SDK fills them from the loaded creative.
     */
    val title: String? = "Ad placeholder"
    val description: String? = adUnitId
    val actionText: String? = "Open"
    val iconUrl: String? = null
    val imageUrl: String? = null
    val imageList: List<String>? = null
    /** 3: one large image (5 would be a video for the media view). */
    val adImageMode = 3

    private var listener: GMNativeAdListener? = null
    private var dislike: GMDislikeCallback? = null

    /** The rendered ad: the placeholder, and a close mark that reports a dislike. */
    val expressView: View = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(AdPlaceholder.view(context, adUnitId).apply { setOnClickListener { listener?.onAdClick() } })
        addView(TextView(context).apply {
            text = "✕"
            setPadding(24, 8, 24, 8)
            setOnClickListener { dislike?.onSelected(0, "closed") }
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.TOP))
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                listener?.onAdShow()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun setNativeAdListener(listener: GMNativeAdListener) {
        this.listener = listener
    }

    /**
     * This stub ignores the activity, which the SDK uses to show its dislike dialog.
     */
    fun setDislikeCallback(activity: Activity, callback: GMDislikeCallback) {
        dislike = callback
    }

    /** A self-rendered ad: taps on [clickViews] report clicks, the logo layout gets the ad mark; then it is shown. */
    fun registerView(container: ViewGroup, clickViews: List<View?>, creativeViews: List<View?>, binder: GMViewBinder) {
        clickViews.forEach { it?.setOnClickListener { listener?.onAdClick() } }
        container.findViewById<ViewGroup>(binder.logoLayoutId)?.addView(TextView(container.context).apply { text = "Ad" })
        listener?.onAdShow()
    }
}

class GMViewBinder private constructor(val layoutId: Int) {
    var titleId = 0; private set
    var descriptionTextId = 0; private set
    var iconImageId = 0; private set
    var callToActionId = 0; private set
    var logoLayoutId = 0; private set
    var mediaViewId = 0; private set
    var mainImageId = 0; private set

    class Builder(layoutId: Int) {
        private val binder = GMViewBinder(layoutId)

        fun titleId(id: Int) = apply { binder.titleId = id }
        fun descriptionTextId(id: Int) = apply { binder.descriptionTextId = id }
        fun iconImageId(id: Int) = apply { binder.iconImageId = id }
        fun callToActionId(id: Int) = apply { binder.callToActionId = id }
        fun logoLayoutId(id: Int) = apply { binder.logoLayoutId = id }
        fun mediaViewIdId(id: Int) = apply { binder.mediaViewId = id }
        fun mainImageId(id: Int) = apply { binder.mainImageId = id }
        fun build() = binder
    }
}
