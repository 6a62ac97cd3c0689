/*
 * Each load that MimoSdk.loadError passes allows exactly one showAd; showing again or before
 * loading reports onAdFailed, and recycle silences pending load results and the delayed completion
 * and dismissal.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/**
 * Stand-in for the MIMO rewarded video (see MimoSdk): a shown video presents, plays to the end
 * and is dismissed after MimoSdk.SHOW_TIME.
 */
public class RewardVideoAd {

    public interface RewardVideoLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String message);
    }

    public interface RewardVideoInteractionListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onAdClick();

        void onAdPresent();

        void onAdDismissed();

        void onAdFailed(String message);

        void onPicAdEnd();
    }

    private boolean loaded;
    private boolean recycled;

    public RewardVideoAd(Activity activity) {
    }

    public void loadAd(String code, RewardVideoLoadListener listener) {
        MimoSdk.post(() -> {
            String error = MimoSdk.loadError(code);
            if (recycled) {
                return;
            }
            if (error != null) {
                listener.onAdLoadFailed(-1, error);
            } else {
                loaded = true;
                listener.onAdLoadSuccess();
            }
        }, 0);
    }

    public void showAd(RewardVideoInteractionListener listener) {
        if (!loaded) {
            MimoSdk.post(() -> listener.onAdFailed("ad not loaded"), 0);
            return;
        }
        loaded = false;
        MimoSdk.post(() -> {
            listener.onAdPresent();
            listener.onVideoStart();
        }, 0);
        MimoSdk.post(() -> {
            if (!recycled) {
                listener.onVideoComplete();
                listener.onAdDismissed();
            }
        }, MimoSdk.SHOW_TIME);
    }

    public void recycle() {
        recycled = true;
        loaded = false;
    }
}
