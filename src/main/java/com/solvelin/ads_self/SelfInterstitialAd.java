/*
 * A self-promotion ad that counts as loaded at once and is shown through DialogSelfAd, which maps
 * the dialog's lifecycle onto AdListener calls.
 */
package com.solvelin.ads_self;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;

public class SelfInterstitialAd implements Ad {

    /**
     * setAdListener must come before loadAd and show, since both call this listener directly.
     */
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
        // Reports success synchronously, inside the caller's loadAd call.
        adListener.onAdLoaded();
    }

    @Override
    public boolean isLoaded ()
    {
        // Always true, since there is nothing to fetch.
        return true;
    }

    @Override
    public void show (@NonNull Activity activity)
    {
        // A finishing activity shows no dialog, so the ad closes at once without opening.
        if (activity.isFinishing()) {
            adListener.onAdClosed();
            return;
        }

        // onAdClosed runs later, from the dialog's cancel listener, after the user cancels the
        // dialog.
        DialogSelfAd.show(activity, new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
        // Fires right after the dialog is requested.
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
