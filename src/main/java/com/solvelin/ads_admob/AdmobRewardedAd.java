/*
 * Wraps the SDK's rewarded video object. The ad unit code is kept here and supplied with each load
 * request, because loadAd takes it per call rather than at construction.
 */
package com.solvelin.ads_admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class AdmobRewardedAd implements Ad {
    private RewardedVideoAd ad;
    private String adCode;

    AdmobRewardedAd(Context ctx, @NonNull String adCode) {
        // The rewarded object is obtained from MobileAds rather than created here.
        ad = MobileAds.getRewardedVideoAdInstance(ctx);
        this.adCode = adCode;
    }

    @Override
    public void setAdListener(@NonNull AdListener adListener) {
        ad.setRewardedVideoAdListener(AdmobAdsPlatform.getNewAdmobRewardedVideoAdListener(adListener));
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadAd(@NonNull Context ctx) {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdmobAdsPlatform.updateAdTestDevice(ctx, builder);
        ad.loadAd(adCode, builder.build());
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
    public String getAdUnitId() {
        return adCode;
    }

    @Override
    public String getAnalyticsAdInfo() {
        // Same trimming as the interstitial: an id over 32 characters keeps only its characters at
        // index 28 and 29, prefixed "AR" instead of "AI".
        String id = adCode;
        if (id != null && id.length() > 32) {
            id = id.substring(28, 30);
        }
        return "AR" + id;
    }
}
