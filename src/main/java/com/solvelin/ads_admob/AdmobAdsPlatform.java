/*
 * Adapts the AdMob SDK to the AdsPlatform contract. String resource names chosen here select the
 * app id and the ad unit codes, Helper resolves them, and the factory methods wrap the codes in
 * AdmobInterstitialAd or AdmobRewardedAd. Those wrappers call back into the static helpers here:
 * once on each load, to get the test-device list, and once to get listener adapters. The adapters
 * forward SDK events to a platform AdListener and map error codes to AdsPlatform constants.
 * initialize starts the SDK with the resolved app id and mutes ad audio.
 */
package com.solvelin.ads_admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.solvelin.ads.Helper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalvotec.debug.D;

public class AdmobAdsPlatform implements AdsPlatform {

    /**
     * While this is false, the early return in updateAdTestDevice is never taken, so the test
     * devices listed in resources are added in every build.
     */
    private static final boolean SHOW_PRODUCTION_ADS_IN_TEST_DEVICES_IN_RELEASE_BUILD = false;

    @Override
    @SuppressLint("MissingPermission")
    public void initialize(Activity ctx) {
        // Looks the app id up by resource name, as Helper does for ad codes, but throws Error only
        // when the resolved string is null or empty.
        String appIdPlatformKey = getAppIdPlatformKey();
        String appId = ctx.getString(ctx.getResources().getIdentifier(appIdPlatformKey, "string", ctx.getPackageName()));
        if (appId == null || appId.length() == 0) {
            throw new Error("Invalid appId=" + appId);
        }
        MobileAds.initialize(ctx, appId);
        // Mutes ad audio app-wide through the SDK.
        MobileAds.setAppMuted(true);
    }

    @Override
    public Ad getNewInterstitialAd(Context context) {
        String adCode = Helper.getAdCodeString(context, getAdCodePlatformKey(false));
        return new AdmobInterstitialAd(context, adCode);
    }

    @Override
    public Ad getNewRewardedAd(Context context) {
        String adCode = Helper.getAdCodeString(context, getAdCodePlatformKey(true));
        return new AdmobRewardedAd(context, adCode);
    }

    @Override
    public boolean hasAdType(AdType type) {
        // Every ad type is offered, so callers may request both interstitial and rewarded ads from
        // this platform.
        return true;
    }

    @Override
    public String getAppIdPlatformKey() {
        return useGoogleTestIds() ?
                "admobTestAppId" : "admobAppId";
    }

    @Override
    public String getAdCodePlatformKey(boolean isRewarded) {
        // The nested ternary picks between the two Rw keys for rewarded ads and between the two Fs
        // keys otherwise. With useGoogleTestIds false, a rewarded ad gets "adRwCode" and an
        // interstitial gets "ad_fs_code".
        return isRewarded ?
            useGoogleTestIds() ?
                "admobTestRwCode" : "adRwCode" :
            useGoogleTestIds() ?
                "admobTestFsCode" : "ad_fs_code";
    }


    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public boolean onlyShowWhenForced() {
        return false;
    }

    /**
     * Registers test devices on a request builder just before each load. Debug builds first add
     * one fixed device, then every entry of R.array.test_devices is appended.
     */
    public static void updateAdTestDevice(@NonNull Context context, @NonNull AdRequest.Builder builder) {
        if (D.isDebugBuild())
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (D.isDebugBuild() && SHOW_PRODUCTION_ADS_IN_TEST_DEVICES_IN_RELEASE_BUILD)
            return;

        String[] testDevices = context.getResources().getStringArray(R.array.test_devices);
        if (testDevices != null) {
            for (String testDevice : testDevices) {
                builder.addTestDevice(testDevice);
            }
        }
    }

    /**
     * Wraps a platform AdListener in an SDK listener that forwards each event one to one; only
     * load failures get their code translated.
     */
    public static com.google.android.gms.ads.AdListener getNewAdmobAdListener(final AdListener adListener) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int admobErrorCode) {
                D.w("admobErrorCode=" + admobErrorCode);
                // A code outside the four known SDK values passes through unchanged as the
                // default.
                int adPlatformErrorCode = admobErrorCode;
                switch (admobErrorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_NO_FILL;
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_NETWORK_ERROR;
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_INVALID_REQUEST;
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_INTERNAL_ERROR;
                        break;
                }

                adListener.onAdFailedToLoad(adPlatformErrorCode);
            }

            @Override
            public void onAdOpened() {
                adListener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                adListener.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                adListener.onAdClosed();
            }
        };
    }

    /**
     * Rewarded counterpart of getNewAdmobAdListener, with the same error-code mapping. The
     * RewardItem's type and amount are dropped, so listeners learn only that a reward was earned.
     */
    public static RewardedVideoAdListener getNewAdmobRewardedVideoAdListener(final AdListener adListener) {
        return new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                adListener.onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                adListener.onAdOpened();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                adListener.onAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                adListener.onRewarded();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                adListener.onAdLeftApplication();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int admobErrorCode) {
                D.w("admobErrorCode=" + admobErrorCode);
                // As in the interstitial adapter, an unknown code is forwarded as it came.
                int adPlatformErrorCode = admobErrorCode;
                switch (admobErrorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_NO_FILL;
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_NETWORK_ERROR;
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_INVALID_REQUEST;
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        adPlatformErrorCode = AdsPlatform.ERROR_CODE_INTERNAL_ERROR;
                        break;
                }

                adListener.onAdFailedToLoad(adPlatformErrorCode);
            }

            // Video start and completion are not forwarded; the reward reaches the listener only
            // through onRewarded.
            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }
        };
    }

    /**
     * Always false, so the production key names are used for the app id and for every ad code.
     */
    private boolean useGoogleTestIds() {
        return false;
    }

}
