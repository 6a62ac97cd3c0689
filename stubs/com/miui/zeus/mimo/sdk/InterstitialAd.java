/*
 * Each load that MimoSdk.loadError passes allows exactly one show; a second show, or one before
 * loading, reports onRenderFail, and destroy silences pending load results and the delayed close.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/**
 * Stand-in for the MIMO interstitial (see MimoSdk): a shown interstitial closes after
 * MimoSdk.SHOW_TIME.
 */
public class InterstitialAd {

    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String message);
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int code, String message);
    }

    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Activity activity) {
    }

    public void loadAd(String code, InterstitialAdLoadListener listener) {
        MimoSdk.post(() -> {
            String error = MimoSdk.loadError(code);
            if (destroyed) {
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

    public void show(InterstitialAdInteractionListener listener) {
        if (!loaded) {
            MimoSdk.post(() -> listener.onRenderFail(-2, "ad not loaded"), 0);
            return;
        }
        loaded = false;
        MimoSdk.post(listener::onAdShow, 0);
        MimoSdk.post(() -> {
            if (!destroyed) {
                listener.onAdClosed();
            }
        }, MimoSdk.SHOW_TIME);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
