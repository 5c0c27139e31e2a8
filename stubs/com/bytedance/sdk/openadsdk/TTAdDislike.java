// Stand-in for Pangle's (com.bytedance.sdk.openadsdk) dislike: the callback when the user closes a shown ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
