/*
 * Ad formats a platform may offer, queried through AdsPlatform.hasAdType.
 */
package com.solvelin.ads;

public enum AdType {
    Interstitial,
    Rewarded
}
