package com.solvelin.ads_self;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;

public class SelfInterstitialAd implements Ad {

    private AdListener adListener;

    SelfInterstitialAd() { }

    @Override
    public void setAdListener (@NonNull AdListener adListener)
    {
        this.adListener = adListener;
    }

    @Override
    public void loadAd (@NonNull Context ctx)
    {
        // Reports loaded at once. setAdListener must come first, or this throws
        // NullPointerException.
        adListener.onAdLoaded();
    }

    @Override
    public boolean isLoaded ()
    {
        return true;
    }

    @Override
    public void show (@NonNull Activity activity)
    {

        DialogSelfAd.show(activity, new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
        // Fires right after the dialog is requested, and also when show returned early for a
        // finishing activity, in which case onAdClosed never follows.
        adListener.onAdOpened();
    }

    @Override
    public String getAnalyticsAdInfo() {
        return "SI";
    }

    @Override
    public String getAdUnitId()
    {
        return null;
    }
}
