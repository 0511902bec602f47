package com.solvelin.ads;

import android.app.Activity;
import android.content.Context;

public interface AdsPlatform {

    boolean DEBUG = false;

    /**
     * Platform-neutral failed-load codes. Adapters translate their own codes into these before
     * calling AdListener.onAdFailedToLoad.
     */
    int ERROR_CODE_NO_FILL = 3;
    int ERROR_CODE_NETWORK_ERROR = 2;
    int ERROR_CODE_INVALID_REQUEST = 1;
    int ERROR_CODE_INTERNAL_ERROR = 0;

    void initialize(Activity activity);

    /**
     * Names of string resources holding ids. These may be null for platforms without them.
     */
    String getAppIdPlatformKey();

    String getAdCodePlatformKey(boolean isRewarded);

    void onStart(Activity activity);

    void onStop(Activity activity);

    Ad getNewInterstitialAd(Context context);
    Ad getNewRewardedAd(Context context);

    boolean hasAdType(AdType type);

    /**
     *
     * @return if true, ads will only be shown if explicitly flagged for it, for example for a SelfAd (Platform)
     */
    boolean onlyShowWhenForced();
}
