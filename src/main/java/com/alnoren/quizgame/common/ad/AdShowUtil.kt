/*
 * Shows an already loaded ad by routing an AdShowRequest on the runtime type of its ad data to one
 * of three network-specific methods, and then, inside each method, on the ad's style. Full-screen
 * styles are handed to the ad data's own show methods. Several view styles detach the ad view from
 * any old parent, empty the request's container, add the view and make the container visible. On
 * the TTAdData and MAdData paths, dislike selections go to the request's optional onDislike
 * callback. Styles a network does not support either throw IllegalStateException or are ignored
 * without effect.
 */
package com.alnoren.quizgame.common.ad

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.alnoren.quizgame.common.ad.data.GDTAdData
import com.alnoren.quizgame.common.ad.data.MAdData
import com.alnoren.quizgame.common.ad.data.TTAdData
import com.alnoren.quizgame.common.ad.filter.AdFilter
import com.alnoren.quizgame.common.ad.manager.AdManager
import com.alnoren.quizgame.common.ad.param.AdShowRequest
import com.alnoren.quizgame.common.ad.view.NativeAdContainer
import com.alnoren.quizgame.common.util.Logger

object AdShowUtil {

    /**
     * Shared by every call on this singleton and read only by showTTAd.
     */
    private var adFilter: AdFilter? = null

    /**
     * 广告展示，简单封装
     */
    fun showAd(parameter: AdShowRequest) {

        // Reward-video requests call clearAds(null) on the shared AdManager before any
        // network-specific code runs, so this applies to all three ad data types.
        if (parameter.adData.style == AdStyle.REWARD_VIDEO) {
            AdManager.instance.clearAds(null)
        }

        // The runtime type of the ad data picks the network; any other subclass ends in an
        // IllegalStateException with no message.
        when (parameter.adData) {
            is TTAdData -> {
                showTTAd(parameter)
            }
            is GDTAdData -> {
                showGDTAd(parameter)
            }
            is MAdData -> {
                showMAd(parameter)
            }
            else -> {
                throw IllegalStateException()
            }
        }
    }

    private fun showTTAd(
        parameter: AdShowRequest
    ) {
        // The cast holds because showAd only sends TTAdData here.
        val adData = parameter.adData as TTAdData
        val activity = parameter.activity
        val container = parameter.container
        val isFullWidth = parameter.isFullWidth
        val width = parameter.width
        val isAutoHeight = parameter.isAutoHeight
        val secondContainer = parameter.secondContainer

        // Sets the ad's filter verdict before it is shown; when adFilter is null the flag is
        // false.
        adData.isFiltered = adFilter?.accept(adData) ?: false
        when (adData.style) {

            AdStyle.REWARD_VIDEO -> {
                adData.showRewardVideo(activity, null)
            }
            AdStyle.FULL_SCREEN_VIDEO -> {
                adData.showInterstitial(activity, null)
            }
            AdStyle.BANNER -> {
                // This bare non-null assertion throws if no container was given, and it
                // smart-casts container to non-null for the lines that follow.
                container!!
                // The view is detached by emptying its earlier parent, because Android's addView
                // rejects a child that still has a parent; this clears every child of that old
                // parent, not only the banner.
                val bannerView = adData.createBannerView(width)
                (bannerView.parent as? ViewGroup)?.removeAllViews()
                container.removeAllViews()
                container.addView(bannerView)
                container.setVisibility(View.VISIBLE)
            }
            // Style 6 throws here, while the GDTAdData and MAdData paths place a view in the
            // container for it.
            6 -> {
                throw IllegalStateException("not support")
            }
            AdStyle.INTERSTITIAL -> {
                // Shows slot 0 with no container; of the dislike events, only a selection is acted
                // on, and it calls onDislike if it is set.
                adData.showAd(activity, 0, null, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {

                    }

                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        parameter.onDislike?.invoke()
                    }

                    override fun onCancel() {

                    }
                })
            }
            AdStyle.NATIVE -> {
                // Both containers are handed over so that a multi-slot ad can fill two places; see
                // showTTAdInContainers.
                showTTAdInContainers(activity, adData, container!!, secondContainer, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {

                    }

                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        parameter.onDislike?.invoke()
                    }

                    override fun onCancel() {

                    }

                })
            }
            // Unlike the banner branch, the container is not emptied first, so views already in it
            // stay next to the rendered one.
            AdStyle.SPLASH -> {
                // render
                val expressAdView = adData.renderView(activity, container!!, isFullWidth, isAutoHeight, null)
                (expressAdView.parent as? ViewGroup)?.removeAllViews()
                container.addView(expressAdView)
            }

            else -> {

            }
        }
    }

    private fun showGDTAd(
        parameter: AdShowRequest
    ) {
        val adData = parameter.adData as GDTAdData
        val activity = parameter.activity
        val container = parameter.container
        when (adData.style) {
            AdStyle.REWARD_VIDEO -> {
                // The GDT reward video is shown without the activity; the other two networks pass
                // it.
                adData.showRewardVideo()
            }
            AdStyle.BANNER -> {
                throw IllegalStateException("not support")
            }
            AdStyle.SPLASH -> {
                adData.showSplash(container!!)
            }
            AdStyle.NATIVE -> {
                container!!
                // Only the first express view is used. With an empty list nothing is added, and
                // the container keeps its old children and visibility.
                val expressViews = adData.expressViews
                if (expressViews.isNotEmpty()) {
                    val nativeExpressADView = expressViews[0]
                    // The express view is rendered before it is placed in the container.
                    nativeExpressADView.render()
                    (nativeExpressADView.parent as? ViewGroup)?.removeAllViews()
                    container.removeAllViews()
                    container.addView(nativeExpressADView)
                    container.setVisibility(View.VISIBLE)
                }
            }
            AdStyle.INTERSTITIAL -> {
                adData.showInterstitial(activity)
            }
            // 自渲染
            6 -> {
                container!!
                // As in the banner branch, the ad view's old parent is emptied so that the view
                // can be added to the new container.
                val adView = adData.adView
                adView.parent?.let {
                    if (it is ViewGroup) {
                        it.removeAllViews()
                    }
                }
                container.removeAllViews()
                container.addView(adView)
                container.setVisibility(View.VISIBLE)
            }
            AdStyle.FULL_SCREEN_VIDEO -> {
                throw IllegalStateException("not support")
            }
            12 -> {
                // Style 12 exists only on this network and passes just the activity.
                adData.showExpressAd(activity)
            }
            else -> {

            }
        }
    }

    /**
     * 展示聚合广告
     */
    private fun showMAd(
        parameter: AdShowRequest
    ) {
        Logger.debug("AdShowUtil", "showMAd")
        val adData = parameter.adData as MAdData
        val activity = parameter.activity
        val container = parameter.container
        when (adData.style) {
            AdStyle.REWARD_VIDEO -> {
                Logger.debug("AdShowUtil", "AdStyle.REWARD_VIDEO")
                adData.showRewardVideo(activity)
            }
            AdStyle.BANNER -> {
                Logger.debug("AdShowUtil", "AdStyle.BANNER")
                container!!
                // A null banner view is skipped, leaving the container unchanged.
                val bannerView = adData.bannerView
                if (bannerView != null) {
                    bannerView.parent?.let {
                        if (it is ViewGroup) {
                            it.removeAllViews()
                        }
                    }
                    container.removeAllViews()
                    container.addView(bannerView)
                    container.setVisibility(View.VISIBLE)
                }
            }
            AdStyle.INTERSTITIAL_FULL -> {
                Logger.debug("AdShowUtil", "AdStyle.INTERSTITIAL_FULL")
                // INTERSTITIAL_FULL, FULL_SCREEN_VIDEO and INTERSTITIAL all end in the same
                // showInterstitialFullScreen call.
                adData.showInterstitialFullScreen(activity)
            }
            AdStyle.SPLASH -> {
                Logger.debug("AdShowUtil", "AdStyle.SPLASH")
                adData.showSplash(container!!)
            }
            AdStyle.NATIVE -> {
                Logger.debug("AdShowUtil", "AdStyle.NATIVE")
                adData.showNative(activity, 0, container!!, object : GMDislikeCallback {
                    override fun onSelected(position: Int, value: String?) {
                        parameter.onDislike?.invoke()
                    }

                    override fun onCancel() {
                    }

                    override fun onRefuse() {
                    }

                    override fun onShow() {
                    }

                })
            }
            AdStyle.FULL_SCREEN_VIDEO -> {
                Logger.debug("AdShowUtil", "AdStyle.FULL_SCREEN_VIDEO")
                adData.showInterstitialFullScreen(activity)
            }
            AdStyle.INTERSTITIAL -> {
                Logger.debug("AdShowUtil", "AdStyle.INTERSTITIAL")
                adData.showInterstitialFullScreen(activity)
            }
            // 自渲染
            6 -> {
                // Self-rendering cannot work without the layout and view ids, so a missing
                // selfRenderParam throws.
                val msdkSelfRenderParam = parameter.selfRenderParam ?: run {
                    throw IllegalStateException("msdkSelfRenderParam 不能未空")
                }
                val layoutId: Int = msdkSelfRenderParam.layoutId
                // This cast throws ClassCastException if the stored native ad is not a GMNativeAd.
                val gmNativeAd: GMNativeAd = adData.nativeAd as GMNativeAd
                val inflater = LayoutInflater.from(activity)
                // With attachToRoot true, inflate returns the root it attached to. So rootView is
                // the container itself whenever one is given, and the lookups below search the
                // whole container, emptied first so that an earlier ad's views are not found.
                container?.removeAllViews()
                // When container is null, inflate returns the layout's own root view, which is
                // left unattached here.
                val rootView: ViewGroup = inflater.inflate(layoutId, container, true) as ViewGroup
                val titleTv = rootView.findViewById<TextView>(msdkSelfRenderParam.titleId)
                val titleDesc = rootView.findViewById<TextView>(msdkSelfRenderParam.descriptionId)
                val actionBtn = rootView.findViewById<TextView>(msdkSelfRenderParam.callToActionId)
                val bigImage = rootView.findViewById<ImageView>(msdkSelfRenderParam.imageId)
                val iconImage = rootView.findViewById<ImageView>(msdkSelfRenderParam.iconId)
                val mediaView = rootView.findViewById<View>(msdkSelfRenderParam.mediaViewId)
                titleTv?.text = gmNativeAd.title
                titleDesc?.text = gmNativeAd.description
                actionBtn?.text = gmNativeAd.actionText

                val clickViewList: MutableList<View> = mutableListOf()
                val creativeViewList: MutableList<View> = mutableListOf()
                // If clickViewIds is given, only those views take clicks; otherwise all six ad
                // views do. Each id must exist in rootView, because view is declared non-null.
                val clickIds = msdkSelfRenderParam.clickViewIds
                if (!clickIds.isNullOrEmpty()) {
                    clickIds.forEach {
                        val view: View = rootView.findViewById(it)
                        clickViewList.add(view)
                    }
                } else {
                    clickViewList.add(titleTv)
                    clickViewList.add(titleDesc)
                    clickViewList.add(actionBtn)
                    clickViewList.add(iconImage)
                    clickViewList.add(mediaView)
                    clickViewList.add(bigImage)
                }
                // Unlike the click list, the creative list always holds all six views.
                creativeViewList.add(titleTv)
                creativeViewList.add(titleDesc)
                creativeViewList.add(actionBtn)
                creativeViewList.add(iconImage)
                creativeViewList.add(mediaView)
                creativeViewList.add(bigImage)

                // The builder is completed below with either the media view id or the main image
                // id, and it is built only at registerView.
                val binder = GMViewBinder.Builder(msdkSelfRenderParam.layoutId)
                    .titleId(msdkSelfRenderParam.titleId)
                    .descriptionTextId(msdkSelfRenderParam.descriptionId)
                    .iconImageId(msdkSelfRenderParam.iconId)
                    .callToActionId(msdkSelfRenderParam.callToActionId)
                    .logoLayoutId(msdkSelfRenderParam.logoLayoutId)
                // The icon is loaded only when the ad has an icon URL and a loader is set; the
                // loader gets the URL and an object that holds the icon view.
                if (gmNativeAd.iconUrl != null) {
                    // 图片加载的目标，持有图标控件
                    val iconTarget = object {
                        val imageView = iconImage
                    }
                    val loader = msdkSelfRenderParam.imageLoader
                    loader?.invoke(gmNativeAd.iconUrl!!, iconTarget)
                }
                // 视频素材用 mediaView 展示
                if (gmNativeAd.adImageMode == 5) {
                    binder.mediaViewIdId(msdkSelfRenderParam.mediaViewId)
                } else {
                    binder.mainImageId(msdkSelfRenderParam.imageId)
                    var imageUrl: String? = null
                    // For mode 4 the first list entry is used: a list of "a" and "b" gives "a",
                    // and an empty or null list leaves imageUrl null, so the loader is skipped.
                    if (gmNativeAd.adImageMode == 4) {
                        if (!gmNativeAd.imageList.isNullOrEmpty()) {
                            imageUrl = gmNativeAd.imageList!![0]
                        }
                    } else {
                        imageUrl = gmNativeAd.imageUrl
                    }
                    // This repeats the bigImage lookup above against the same rootView.
                    val bigImageView = rootView.findViewById<ImageView>(msdkSelfRenderParam.imageId)
                    // 图片加载的目标，持有大图控件
                    val imageTarget = object {
                        val imageView = bigImageView
                    }
                    val loader = msdkSelfRenderParam.imageLoader
                    if (loader != null && imageUrl != null) {
                        loader.invoke(imageUrl, imageTarget)
                    }
                }

                // Click and show events from the SDK are forwarded to adData together with the
                // activity.
                gmNativeAd.setNativeAdListener(object: GMNativeAdListener {
                    override fun onAdClick() {
                        adData.onAdClick(activity)
                    }

                    override fun onAdShow() {
                        adData.onAdShow(activity)
                    }

                })

                // Only a dislike selection reaches the request; cancel, refuse and show are
                // ignored.
                gmNativeAd.setDislikeCallback(activity, object: GMDislikeCallback {
                    override fun onSelected(position: Int, value: String) {
                        parameter.onDislike?.invoke()
                    }

                    override fun onCancel() {

                    }

                    override fun onRefuse() {

                    }

                    override fun onShow() {

                    }

                })

                // registerView comes last, after the listeners are set and the binder is complete,
                // so the SDK gets the finished id mapping together with the click and creative
                // lists.
                gmNativeAd.registerView(rootView, clickViewList, creativeViewList, binder.build())
            }
            else -> {

            }
        }
    }

    /**
     * 绑定两个view，展示穿山甲广告
     */
    private fun showTTAdInContainers(
        activity: Activity,
        adData: TTAdData,
        container: NativeAdContainer,
        container2: NativeAdContainer?,
        callback: TTAdDislike.DislikeInteractionCallback
    ) {
        // slotCount decides how many of the two containers are used. Both are hidden first, so a
        // count of zero or less leaves them hidden.
        val count = adData.slotCount
        container2?.setVisibility(View.GONE)
        container.setVisibility(View.GONE)

        // 0个，不处理
        if (count == 0) {
            return
        }

        // The first container is shown and emptied once there is at least one slot.
        if (count >= 1) {
            container.setVisibility(View.VISIBLE)
            container.removeAllViews()
        }

        // The second container is used only when there are at least two slots.
        if (count > 1) {
            container2?.setVisibility(View.VISIBLE)
            container2?.removeAllViews()
        }

        for (i in 0 until count) {
            // The elvis applies only to container2. Slot 0 goes into container, and slots 1 and
            // above go into container2, or are skipped when it is null. With a count of 3, slots 1
            // and 2 are both shown into container2.
            val con = if (i == 0) container else container2 ?: continue
            adData.showAd(
                activity,
                i,
                con,
                callback
            )
        }
    }

}
