/*
 * Holds everything one ad show needs. The activity and ad data are fixed at construction. Layout
 * options are mutable fields that callers set after building: full width, a fixed width, auto
 * height and a second container. MSdkSelfRenderParam is attached through selfRenderParam only for
 * self-rendered ads, and its image loader is handed each image url with a target.
 */
package com.alnoren.quizgame.common.ad.param

import android.app.Activity
import com.alnoren.quizgame.common.ad.data.AdData
import com.alnoren.quizgame.common.ad.view.NativeAdContainer

/**
 * What AdShowUtil shows and where. [showAdClosed] runs when the user closes (dislikes) a shown ad.
 */
class AdShowRequest(
    val activity: Activity,
    val adData: AdData,
    val container: NativeAdContainer? = null,
    showAdClosed: (() -> Unit)? = null
) {
    /**
     * The dislike callback from the constructor is exposed under this read-only name; it stays
     * null when none is given.
     */
    val onDislike = showAdClosed
    var isFullWidth = false
    var width = 0
    var isAutoHeight = false
    var secondContainer: NativeAdContainer? = null
    var selfRenderParam: MSdkSelfRenderParam? = null
}

/**
 * A GroMore self-rendered ad (style 6): the caller's layout, the ids of its views, and the loader of its images
 * (called with the url and a target holding the ImageView).
 */
class MSdkSelfRenderParam(
    val layoutId: Int,
    val titleId: Int,
    val descriptionId: Int,
    val callToActionId: Int,
    val imageId: Int,
    val iconId: Int,
    val mediaViewId: Int,
    val logoLayoutId: Int,
    val clickViewIds: List<Int>? = null,
    val imageLoader: ((String, Any) -> Unit)? = null
)
