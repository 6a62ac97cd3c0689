/*
 * Loading and showing happen in one posted step: after a successful load, onAdLoaded comes before
 * the visibility check, so a hidden container gets onAdLoaded then onAdRenderFailed; destroy
 * removes the placeholder and silences callbacks still pending.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the MIMO splash (see MimoSdk): a plain placeholder filling the container, teal
 * with the word "AD", dismissed after MimoSdk.SHOW_TIME. A container that is not visible cannot
 * render it.
 */
public class SplashAd {

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdDismissed();

        void onAdClick();

        void onAdLoadFailed(int code, String message);

        void onAdRenderFailed();
    }

    private final Activity activity;
    private boolean destroyed;
    private TextView view;

    public SplashAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAndShow(ViewGroup parent, String code, SplashAdListener listener) {
        MimoSdk.post(() -> {
            String error = MimoSdk.loadError(code);
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onAdLoadFailed(-1, error);
                return;
            }
            listener.onAdLoaded();
            if (parent.getVisibility() != View.VISIBLE) {
                listener.onAdRenderFailed();
                return;
            }
            view = new TextView(activity);
            view.setText("AD");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.parseColor("#00695C"));
            view.setOnClickListener(v -> listener.onAdClick());
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow();
            MimoSdk.post(() -> {
                if (!destroyed) {
                    removeView();
                    listener.onAdDismissed();
                }
            }, MimoSdk.SHOW_TIME);
        }, 0);
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public void destroy() {
        destroyed = true;
        removeView();
    }
}
