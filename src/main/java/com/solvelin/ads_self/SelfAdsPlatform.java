/*
 * A platform with no SDK that offers only the in-app self interstitial, and only when a caller
 * forces it.
 */
package com.solvelin.ads_self;

import android.app.Activity;
import android.content.Context;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;

public class SelfAdsPlatform implements AdsPlatform {

    @Override
    public void initialize(Activity activity) {

    }

    @Override
    public String getAppIdPlatformKey() {
        // Both key methods return null. A null key passed to Helper.getAdCodeString would throw
        // Error, and this platform's factory methods never call it.
        return null;
    }

    @Override
    public String getAdCodePlatformKey(boolean isRewarded) {
        return null;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public Ad getNewInterstitialAd(Context context) {
        return new SelfInterstitialAd();
    }

    @Override
    public Ad getNewRewardedAd(Context context) {
        // Null matches hasAdType, which reports only interstitials.
        return null;
    }

    @Override
    public boolean hasAdType(AdType type) {
        return type == AdType.Interstitial;

    }

    @Override
    public boolean onlyShowWhenForced() {
        return true;
    }
}
