// Stand-in for Google Mobile Ads' RewardItem (not the real SDK): used only as a parameter type here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
