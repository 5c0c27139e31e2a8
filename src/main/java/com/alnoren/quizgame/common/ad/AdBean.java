package com.alnoren.quizgame.common.ad;

import android.view.ViewGroup;

import com.alnoren.quizgame.common.ad.data.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位上已加载的广告: its data, the width it was loaded for, the reward it paid and its listeners.
 * Callers reach each of these under several names (Java, so both the property and the getter forms work).
 */
public class AdBean {

    private final int position;
    private AdData data;
    private int width;
    private float reward;
    private boolean shown;
    private final List<AdListenerAdapter> listeners = new ArrayList<>();

    public AdBean(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
    public int adSlot() { return position; }
    public int getAdType() { return data == null ? 0 : data.getStyle(); }

    public AdData getData() { return data; }
    public AdData getAdData() { return data; }
    public AdData adData() { return data; }
    public AdData ad() { return data; }

    public void setData(AdData data) {
        this.data = data;
        data.setBean(this);
    }

    public int getWidth() { return width; }
    public int width() { return width; }
    public int getAdWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public void setAdWidth(int width) { this.width = width; }
    public void reportWidth(int width) { this.width = width; }
    public void setSize(int width) { this.width = width; }
    /** Not kept: a splash shows in the container AdShowUtil is given. */
    public void setContainer(ViewGroup container) {}

    /** The reward the ad verified (a multiple of the base reward), 0 until then. */
    public float getRewardAmount() { return reward; }
    public float getRewardRatio() { return reward; }
    public float getRewardValue() { return reward; }
    public float getReward() { return reward; }
    public float rewardCoins() { return reward; }
    public float getRewardMultiplier() { return reward; }
    public float getTurnRate() { return reward; }

    /** True once shown: a shown ad is spent. */
    public boolean isShown() { return shown; }

    public AdListenerAdapter getAdListener() { return listeners.isEmpty() ? null : listeners.get(0); }
    public AdListenerAdapter getListener() { return getAdListener(); }

    /** Replaces the listeners with [listener]. */
    public void setAdListener(AdListenerAdapter listener) {
        listeners.clear();
        listeners.add(listener);
    }
    public void setListener(AdListenerAdapter listener) { setAdListener(listener); }
    public void listener(AdListenerAdapter listener) { setAdListener(listener); }
    public void addListener(AdListenerAdapter listener) { listeners.add(listener); }

    public void notifyLoaded() {
        for (AdListenerAdapter l : new ArrayList<>(listeners)) l.onAdLoaded(this);
    }

    public void notifyShown() {
        shown = true;
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onAdShowed();
            l.onAdShow();
            l.onAdShown();
        }
    }

    public void notifyClicked() {
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onAdClicked();
            l.onAdClicked(this);
            l.onAdClick();
        }
    }

    public void notifyRewarded(float amount) {
        reward = amount;
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onRewarded();
            l.onRewardEarned();
            l.onRewardVerified();
        }
    }

    public void notifyClosed() {
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onAdClosed();
            l.onAdClose();
        }
    }

    /** 广告回调: each event is delivered under every name the callers override. */
    public static class AdListenerAdapter {
        public void onAdLoaded(AdBean adBean) {}
        public void onAdFail(AdBean adBean) {}
        public void onAdShowed() {}
        public void onAdShow() {}
        public void onAdShown() {}
        public void onAdClicked() {}
        public void onAdClicked(AdBean adBean) {}
        public void onAdClick() {}
        public void onRewarded() {}
        public void onRewardEarned() {}
        public void onRewardVerified() {}
        public void onAdClosed() {}
        public void onAdClose() {}
    }
}
