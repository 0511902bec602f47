/*
 * Wraps one SDK InterstitialAd that is bound to its ad unit at construction. It builds a fresh
 * request with test devices on each load and tags analytics with an "AI" prefix.
 */
package com.solvelin.ads_admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAd implements Ad {
    private InterstitialAd ad;

    AdmobInterstitialAd(Context ctx, @NonNull String adCode) {
        ad = new InterstitialAd(ctx);
        ad.setAdUnitId(adCode);
    }

    @Override
    public void setAdListener(@NonNull AdListener adListener) {
        ad.setAdListener(AdmobAdsPlatform.getNewAdmobAdListener(adListener));
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadAd(@NonNull Context ctx) {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdmobAdsPlatform.updateAdTestDevice(ctx, builder);

        ad.loadAd(builder.build());
    }

    @Override
    public boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    public void show(@NonNull Activity ctx) {
        // The activity argument isn't used.
        ad.show();
    }

    @Override
    public String getAnalyticsAdInfo() {
        // An id longer than 32 characters is cut to its characters at index 28 and 29. For a
        // 38-character id the result is "AI" plus those two characters, while a null id gives
        // "AInull".
        String id = ad.getAdUnitId();
        if (id != null && id.length() > 32) {
            id = id.substring(28, 30);
        }
        return "AI" + id;
    }

    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }
}
