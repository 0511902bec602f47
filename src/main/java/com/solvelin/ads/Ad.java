package com.solvelin.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * One loadable, showable ad. Set the listener before loadAd, because some implementations report
 * load results at once.
 */
public interface Ad {

    void setAdListener(@NonNull AdListener adListener);

    void loadAd(@NonNull Context context);

    boolean isLoaded();

    void show(@NonNull Activity activity);

    String getAdUnitId();

    /**
     * Used in analytics to see useful info about the displayed ad
     * */
    String getAnalyticsAdInfo();
}
