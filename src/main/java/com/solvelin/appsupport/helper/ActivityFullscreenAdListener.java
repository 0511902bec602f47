/*
 * Relays each FullscreenAd callback to the wrapped BaseActivity, and lets a caller register a
 * one-shot hook that runs just before the activity is told an interstitial finished.
 */
package com.solvelin.appsupport.helper;

import com.solvelin.appsupport.activity.BaseActivity;
import com.zalvotec.ads.FullscreenAd;

public class ActivityFullscreenAdListener implements FullscreenAd.FullscreenAdListener {

    private BaseActivity baseActivity;

    /**
     * Pending one-shot hook, kept only until the next finish callback; registering again before
     * then replaces the earlier hook.
     */
    private OnBeforeInterstitialAdFinishedListener onBeforeInterstitialAdFinishedListener;


    public ActivityFullscreenAdListener(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    @Override
    public boolean onInterstitialAdBeforeOpened() {
        return baseActivity.onInterstitialAdBeforeOpened();
    }

    @Override
    public void onInterstitialAdOpened() {
        baseActivity.onInterstitialAdOpened();
    }

    @Override
    public void onInterstitialAdLeftApplication(String networkName, int adStatus) {
        baseActivity.onInterstitialAdLeftApplication(networkName, adStatus);
    }

    @Override
    public void onInterstitialAdFinished(int adStatus) {
        // The hook runs ahead of the activity's own finish handling and is cleared after one call,
        // so later finishes reach only the activity.
        if (onBeforeInterstitialAdFinishedListener != null) {
            onBeforeInterstitialAdFinishedListener.onBeforeInterstitialAdFinished();
            onBeforeInterstitialAdFinishedListener = null;
        }
        baseActivity.onInterstitialAdFinished(adStatus);
    }

    @Override
    public void onInterstitialAdRewarded() {
        baseActivity.onInterstitialAdRewarded();
    }

    /**
     * Stores the hook for the next finish only; passing null cancels a pending hook.
     */
    public void runOnceOnBeforeInterstitialAdFinishedListener(OnBeforeInterstitialAdFinishedListener onBeforeInterstitialAdFinishedListener) {
        this.onBeforeInterstitialAdFinishedListener = onBeforeInterstitialAdFinishedListener;
    }

    public interface OnBeforeInterstitialAdFinishedListener {
        void onBeforeInterstitialAdFinished();
    }
}
