package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the MIMO banner (see MimoSdk): a plain placeholder view in the container, amber
 * with the word "AD". A show asked before the load ends renders once it has loaded.
 */
public class BannerAd {

    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();

        void onAdLoadFailed(int code, String message);
    }

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismiss();

        void onRenderSuccess();

        void onRenderFail(int code, String message);
    }

    private final Activity activity;
    /** null while loading, then the load error or "" when loaded. */
    private String loadResult;
    private boolean destroyed;
    private ViewGroup pendingParent;
    private BannerInteractionListener pendingListener;
    private TextView view;

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(String code, BannerLoadListener listener) {
        MimoSdk.post(() -> {
            String error = MimoSdk.loadError(code);
            if (destroyed) {
                return;
            }
            loadResult = error == null ? "" : error;
            if (error != null) {
                listener.onAdLoadFailed(-1, error);
            } else {
                listener.onBannerAdLoadSuccess();
            }
            if (pendingParent != null) {
                render(pendingParent, pendingListener);
            }
        }, 0);
    }

    public void showAd(ViewGroup parent, BannerInteractionListener listener) {
        if (loadResult == null) {
            pendingParent = parent;
            pendingListener = listener;
        } else {
            render(parent, listener);
        }
    }

    private void render(ViewGroup parent, BannerInteractionListener listener) {
        pendingParent = null;
        pendingListener = null;
        if (!loadResult.isEmpty()) {
            listener.onRenderFail(-2, loadResult);
            return;
        }
        removeView();
        view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.parseColor("#FFC107"));
        view.setOnClickListener(v -> listener.onAdClick());
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        listener.onRenderSuccess();
        listener.onAdShow();
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public void destroy() {
        destroyed = true;
        pendingParent = null;
        removeView();
    }
}
