/*
 * Carries one position's ad through load, show, click, reward and close. The network's data object
 * calls the notify methods, which update the shown and reward state and pass each event to every
 * listener. Once notifyShown has run the bean is spent, and AdLoader stops handing it out.
 */
package com.alnoren.quizgame.common.ad;

import android.view.ViewGroup;

import com.alnoren.quizgame.common.ad.data.AdData;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位上已加载的广告: its data, the width it was loaded for, the reward it paid and its listeners.
 */
public class AdBean {

    private final int position;
    private AdData data;
    private int width;
    private float reward;
    /**
     * Set by notifyShown and never reset.
     */
    private boolean shown;
    /**
     * Listeners in the order they were added; getAdListener returns the first.
     */
    private final List<AdListenerAdapter> listeners = new ArrayList<>();

    public AdBean(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
    /**
     * Returns 0 before data is set, otherwise the data's AdStyle value; for example, 4 for a
     * rewarded video.
     */
    public int getAdType() { return data == null ? 0 : data.getStyle(); }

    public AdData getData() { return data; }

    /**
     * data must not be null, since setBean is called on it; that back link lets the data forward
     * SDK events to this bean.
     */
    public void setData(AdData data) {
        this.data = data;
        data.setBean(this);
    }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    /** Not kept: a splash shows in the container AdShowUtil is given. */
    public void setContainer(ViewGroup container) {}

    /** The reward the ad verified (a multiple of the base reward), 0 until then. */
    public float getRewardAmount() { return reward; }

    /** True once shown: a shown ad is spent. */
    public boolean isShown() { return shown; }

    /**
     * Returns null when no listener is set.
     */
    public AdListenerAdapter getAdListener() { return listeners.isEmpty() ? null : listeners.get(0); }

    /** Replaces the listeners with [listener]. */
    public void setAdListener(AdListenerAdapter listener) {
        listeners.clear();
        listeners.add(listener);
    }
    /**
     * Does not check for duplicates, so a listener added twice hears each event twice.
     */
    public void addListener(AdListenerAdapter listener) { listeners.add(listener); }

    public void notifyLoaded() {
        // Iterates a copy, so a listener can add or replace listeners during the callback without
        // a ConcurrentModificationException.
        for (AdListenerAdapter l : new ArrayList<>(listeners)) l.onAdLoaded(this);
    }

    public void notifyShown() {
        // Marked before the listeners run, so a listener that calls AdLoader.getAd already sees
        // this bean as spent.
        shown = true;
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onAdShowed();
        }
    }

    public void notifyClicked() {
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            // Both click overloads are called, so a listener that overrides both gets two calls
            // per click.
            l.onAdClicked();
            l.onAdClicked(this);
        }
    }

    public void notifyRewarded(float amount) {
        // Stored before the listeners run, so they can read getRewardAmount.
        reward = amount;
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onRewardVerified();
        }
    }

    public void notifyClosed() {
        for (AdListenerAdapter l : new ArrayList<>(listeners)) {
            l.onAdClosed();
        }
    }

    /** 广告回调: override the events you need. */
    public static class AdListenerAdapter {
        public void onAdLoaded(AdBean adBean) {}
        public void onAdFail(AdBean adBean) {}
        public void onAdShowed() {}
        public void onAdClicked() {}
        public void onAdClicked(AdBean adBean) {}
        public void onRewardVerified() {}
        public void onAdClosed() {}
    }
}
