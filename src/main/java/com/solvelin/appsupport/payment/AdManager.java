/*
 * Decides whether a full-screen ad may be shown, and drives the ad platforms to preload or show
 * one. The static canShowAds combines four checks: the app's ad setting, the "no ads" purchase
 * state from InAppBillingHelper, the interstitial re-show interval and the rewarded no-ads time.
 * Each instance builds its platforms from the ads_platforms string array and initialises them. It
 * then at once either shows or preloads an interstitial, and reports every outcome through the
 * listener, including refusal and errors. The first platform in the array is the default for
 * preloading and for onStart/onStop, while showing hands the whole list to AdHelper.
 */
package com.solvelin.appsupport.payment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.solvelin.ads_admob.AdmobAdsPlatform;
import com.solvelin.ads_admob.R;
import com.solvelin.ads_self.SelfAdsPlatform;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.ads.AdHelper;
import com.zalvotec.ads.FullscreenAd;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.ArrayList;

public class AdManager {
    private static final boolean DEBUG = false;

    /**
     * Only reports whether the app is built with ads.
     */
    public static boolean initialiseShowAds(Context context, BaseApplication app) {
        // if app has ads
        if (!app.appHasAds())
            return false;
        return true;
    }

    private static boolean canShowAds(BaseActivity activity) {
        return canShowAds(activity, true);
    }
    
    /**
     * Checks run in order and the first failing one returns false. An unknown purchase state (null
     * from InAppBillingHelper) does not block ads; only a definite false does. With checkInterval
     * false, both the re-show interval and the rewarded no-ads time are skipped, so the answer
     * means "may show later". With checkInterval true and rewarded ads enabled, any remaining
     * rewarded no-ads time above 0 also returns false.
     */
    public static boolean canShowAds(BaseActivity activity, boolean checkInterval) {
        // if ads are enabled in settings
        if (!activity.app.settShowAds)
            return false;
        
        // if in-app purchases is active
        if (activity.app.settInAppPurchases) {
            // if "no ads" was purchased
            Boolean noads = InAppBillingHelper.canShowAds(activity);
            if ((noads != null) && (!noads))
                return false;
        }

        // if in re-show interval
        if (checkInterval) {
            if (!AdHelper.isInterstitialAdReshowIntervalPassed(activity))
                return false;
        }

        // check rewarded "no ads" interval
        return !checkInterval || !activity.app.appHasRewardedAds() || AdHelper.getRemainingRewardedNoAdsTime(AH.getSettings(activity)) <= 0;
    }

    private BaseActivity<?,?,?> activity;
    
    // ads platforms list, in deterministic order
    private ArrayList<AdsPlatform> adsPlatforms = new ArrayList<>();

    /**
     * Precondition: ads_platforms must list at least one id, because getDefaultAdPlatform reads
     * index 0. Any id other than "admob" or "self" throws an Error while the list is built.
     * Platforms are initialised in array order before any ad request is made.
     */
    public AdManager(BaseActivity<?,?,?> activity, boolean showAd, FullscreenAd.FullscreenAdListener listener) {
        this.activity = activity;

        // instantiate ad platforms
        for (String adPlatformId : activity.getResources().getStringArray(R.array.ads_platforms)) {
            if (adPlatformId.equals("admob"))
                adsPlatforms.add(new AdmobAdsPlatform());
            else if (adPlatformId.equals("self"))
                adsPlatforms.add(new SelfAdsPlatform());
            else
                throw new Error("module ads_" + adPlatformId + " not imported in settings.gradle, adshelper.gradle and above");
        }

        for (AdsPlatform adsPlatform : adsPlatforms)
            adsPlatform.initialize(activity);

        try {
            // show the full-screen ad now or preload it for later
            if (showAd)
                showInterstitialAdWithProgress(AdType.Interstitial, listener);
            else
                preloadInterstitialAdIfAppropriate(AdType.Interstitial, listener);
        }
        catch (Throwable t) {
            // A message starting with "Invalid adCode=" marks a misconfigured ad code and is
            // rethrown. Every other failure is shown, printed and reported, and the listener still
            // receives STATUS_CODE_ERROR_UNKNOWN, so the caller always gets a finish callback.
            if (t.getMessage() != null && t.getMessage().startsWith("Invalid adCode="))
                throw t; // developer error
            activity.toast("Error: " + t.getMessage());
            t.printStackTrace();
            A.sendDebugEvent("AdManager.preloadInterstitialAd() error", "e=" + D.getExceptionInfo(t));
            listener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_UNKNOWN);
        }

    }
    
    private void preloadInterstitialAdIfAppropriate(@NonNull AdType adType, @NonNull FullscreenAd.FullscreenAdListener listener) {
        // Preloading skips the re-show interval check, so an ad can be fetched ahead of time while
        // the interval is still running.
        if (canShowAds(activity, false))
            AdHelper.preloadInterstitialAd(activity, getDefaultAdPlatform(), adType, listener);
        else
            listener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED);
    }
    

    /* note: will display directly, status is given through listener
     */
    public void showInterstitialAdWithProgress(@NonNull AdType adType, @NonNull final FullscreenAd.FullscreenAdListener listener) {
        showInterstitialAdWithProgress(adType, listener, false, false);
    }


    /**
     * When ads are refused up front, the listener gets STATUS_CODE_ERROR_INTERSTITIALS_DISABLED
     * directly. Otherwise every platform is passed to AdHelper with the listener wrapped.
     */
    public void showInterstitialAdWithProgress(@NonNull AdType adType, @NonNull final FullscreenAd.FullscreenAdListener listener, final boolean ignoreRewardedAds, final boolean checkReshowInterval) {
        if (canShowAds(activity, checkReshowInterval)) {
            AdHelper.showInterstitialAdWithProgress(activity, adsPlatforms, adType, ignoreRewardedAds, new FullscreenAd.ExtFullscreenAdListener(listener) {
                @Override
                public boolean onInterstitialAdBeforeOpened() {
                    // The check is run again just before the ad opens, so a change in settings or
                    // purchase state during loading is seen; the result is returned to AdHelper.
                    return canShowAds(activity, checkReshowInterval);
                }
            });
        }
        else
            listener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED);
    }

    /* note: will display directly, status is given through listener
     */
    public void showInterstitialAdIfPreloaded(@NonNull AdType adType, @NonNull FullscreenAd.FullscreenAdListener listener) {
        // Uses the full check including the re-show interval, unlike the preload path.
        if (canShowAds(activity)) {
            AdHelper.showInterstitialAdIfPreloaded(activity, adsPlatforms, adType, listener);
        }
        else
            listener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED);
    }


    /**
     * Only the default platform receives the lifecycle calls.
     */
    public void onStart(Activity a) {
        if (adsPlatforms != null)
            getDefaultAdPlatform().onStart(a);
    }
    public void onStop(Activity a) {
        if (adsPlatforms != null)
            getDefaultAdPlatform().onStop(a);
    }



    @NonNull
    private AdsPlatform getDefaultAdPlatform() {
        // The default platform is the first entry of the ads_platforms array.
        return adsPlatforms.get(0);
    }





    /**
     * Builds a plain-text report in this order: per-platform info for the interstitial and
     * rewarded types, the purchase result, canShowAds for both interval modes, AdHelper's
     * variables, then every stored setting whose key starts with "__ad_show_".
     */
    public String getDebugInfo() {
        SharedPreferences s = AH.getSettings(activity);
        String r = "";

        r += getDebugInfo(activity, AdType.Interstitial);
        r += getDebugInfo(activity, AdType.Rewarded);
        r += "\n";
        r += "\n";

        r += "\nVars: ";
        r += "\n";
        if (activity.app.settInAppPurchases)
            r += "\nNo-Ads purchased: " + Boolean.FALSE.equals(InAppBillingHelper.canShowAds(activity));

        r += "\nCan show later: " + canShowAds(activity, false);
        r += "\nCan show now: " + canShowAds(activity, true);
        r += AdHelper.getDebugVarsInfo(activity); // generic ads parameters
        r += "\n";
        r += "\n";
        r += "\nShown: ";
        for (String k : s.getAll().keySet())
            if (k.startsWith("__ad_show_"))
                r += "\n" + "\n" + k + ": " + s.getString(k, null);

        return r;
    }

    /**
     * Lists only platforms that support the given type, and returns an empty string when none do.
     */
    public String getDebugInfo(@NonNull Activity a, @NonNull AdType adType) {
        String r = "";

        if (adsPlatforms != null)
            for (AdsPlatform adsPlatform : adsPlatforms)
                if (adsPlatform.hasAdType(adType))
                    r += "\n" + AdHelper.getDebugPlatformInfo(a, adsPlatform, adType);
        return r;
    }

}
