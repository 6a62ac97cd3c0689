/*
 * Stand-in for the rating helper (com.selvinor.rate.RateAll): opens this app's page in a store by intent,
 * in the store's own app when it is installed, otherwise the market link or, for Google Play, its web page.
 */
package com.selvinor.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateAll {
    private final Context context;

    public RateAll(Context context) {
        this.context = context;
    }

    private boolean open(String uri, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (storePackage != null) {
            intent.setPackage(storePackage);
            if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private String market() {
        return "market://details?id=" + context.getPackageName();
    }

    public void tapTap() {
        if (!open(market(), "com.taptap")) open(market(), null);
    }

    public void hykb() {
        if (!open(market(), "com.xmcy.hykb")) open(market(), null);
    }

    public void google() {
        if (!open(market(), "com.android.vending")) {
            open("https://play.google.com/store/apps/details?id=" + context.getPackageName(), null);
        }
    }
}
