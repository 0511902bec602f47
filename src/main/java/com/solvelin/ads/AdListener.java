/*
 * Callbacks through which an Ad reports its load, display, exit and reward events.
 */
package com.solvelin.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened ();

    void onAdClosed ();

    void onAdLeftApplication ();

    void onRewarded();
}
