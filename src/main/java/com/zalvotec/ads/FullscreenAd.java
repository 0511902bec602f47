/*
 * Wraps one interstitial or rewarded ad from an AdsPlatform, moves it through the State values and
 * reports one finish status to a FullscreenAdListener. The constructor obtains the ad and calls
 * preload(). showIfPreloadedAndAllowedToShow_and_preloadAnother() shows an ad that is ready, and
 * tryToShow() calls load() with show set so the ad is shown when onAdLoaded arrives. load() may
 * start a timeout thread and, on the main thread, installs an AdListener and requests the ad;
 * those callbacks update state, retry network failures and finish the caller. Shared fields are
 * guarded by the instance lock, and clearing the listener in triggerOnFinish makes the show and
 * preload entry points return early afterwards.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdListener;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullscreenAd {

    /**
     * These codes go to onInterstitialAdFinished next to the platform error codes that
     * onAdFailedToLoad forwards. A veto, or a finishing activity, yields
     * STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED.
     */
    static final int STATUS_CODE_ERROR_OVERWRITTEN          = -3;
    static final int STATUS_CODE_ERROR_TOO_SOON             = -4;
    static final int STATUS_CODE_ERROR_ALREADY_SHOWING      = -7;
    static final int STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED = -8;
    public static final int STATUS_CODE_ERROR_INTERSTITIALS_DISABLED = -6;
    public static final int STATUS_CODE_ERROR_UNKNOWN = -9;
    public static final int STATUS_CODE_SHOWN_AND_CLOSED = -1;
    private static final int STATUS_CODE_ERROR_TIMEOUT = -2;

    public static final String AD_SHOW_KEY_PREFIX = "__ad_show_";

    /**
     * With 2, the first network failure is retried and the second is not; from two consecutive
     * failures on, preload() also backs off.
     */
    private static final int MAX_CONSECUTIVE_FAILED_LOADS = 2;
    private static final boolean DEBUG_PRELOADING = false;
    private static final boolean DEBUG_ADMOB_INTERSTITIAL_TIMEOUT = false;

    enum State {
        /** when created, before loading starts */
        PENDING,
        /** while the ad is loading */
        LOADING,
        /** when loaded */
        LOADED,
        /** when loading failed or timed out */
        ERROR,
        /** when showAd() is called */
        SHOWING,
        /** when the ad is closed */
        CLOSED;
        /**
         * LOADED maps to D because LOADING already uses L; null maps to n.
         */
        public static String abr(State state)
        {
            if (state == null) return "n";
            if (state == PENDING) return "P";
            if (state == LOADING) return "L";
            if (state == LOADED) return "D";
            if (state == ERROR) return "E";
            if (state == SHOWING) return "S";
            if (state == CLOSED) return "C";
            return "_";
        }
    }

    Activity activity;
    private AdsPlatform adsPlatform;
    private AdType adType;
    private Ad ad;
    /**
     * This field is non-null until triggerOnFinish hands it the single finish status. Null
     * afterwards means the caller is done.
     */
    @Nullable
    FullscreenAdListener fullscreenAdListener;
    /**
     * volatile lets getState() read the current value without the lock that the other methods
     * take.
     */
    private volatile State state = State.PENDING;

    private Toast _lastToast;

    public Ad getAd() {
        return ad;
    }

    /**
     * onInterstitialAdBeforeOpened is asked right before a show, and returning false cancels it.
     * onInterstitialAdFinished is called at most once, because triggerOnFinish clears the field
     * first.
     */
    public interface FullscreenAdListener {
        boolean onInterstitialAdBeforeOpened();
        void onInterstitialAdOpened();
        void onInterstitialAdLeftApplication(String unitId, int interstitialAdClicks);
        void onInterstitialAdFinished(int statusCode);
        void onInterstitialAdRewarded();
    }

    /**
     * Forwards every callback to the wrapped listener, so a subclass can override only the calls
     * it needs.
     */
    public static class ExtFullscreenAdListener implements FullscreenAdListener {
        @NonNull
        FullscreenAdListener fullscreenAdListener;

        protected ExtFullscreenAdListener(@NonNull FullscreenAdListener fullscreenAdListener) {
            this.fullscreenAdListener = fullscreenAdListener;
        }

        @Override
        public boolean onInterstitialAdBeforeOpened() {
            return fullscreenAdListener.onInterstitialAdBeforeOpened();
        }

        @Override
        public void onInterstitialAdOpened() {
            fullscreenAdListener.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdLeftApplication(String unitId, int interstitialAdClicks) {
            fullscreenAdListener.onInterstitialAdLeftApplication(unitId, interstitialAdClicks);
        }

        @Override
        public void onInterstitialAdFinished(int statusCode) {
            fullscreenAdListener.onInterstitialAdFinished(statusCode);
        }

        @Override
        public void onInterstitialAdRewarded() {
            fullscreenAdListener.onInterstitialAdRewarded();
        }
    }

    /**
     * A Rewarded type gets a rewarded ad and any other type gets an interstitial; a null ad raises
     * an Error. If the platform reports the ad already loaded, the state starts as LOADED, so the
     * preload() that follows does not load again.
     */
    FullscreenAd(@NonNull Activity activity, AdsPlatform adsPlatform, AdType adType, @NonNull FullscreenAdListener fullscreenAdListener) {
        synchronized (this) {
            this.activity = activity;

            this.adsPlatform = adsPlatform;
            this.adType = adType;
            this.fullscreenAdListener = fullscreenAdListener;

            if (adType == AdType.Rewarded)
                this.ad = adsPlatform.getNewRewardedAd(activity);
            else
                this.ad = adsPlatform.getNewInterstitialAd(activity);
            if (this.ad == null) throw new Error("Invalid ad=null for adType=" + adType);

            if (ad.isLoaded()) this.state = State.LOADED;
        }

        preload();
    }

    public State getState() {
        return state;
    }

    // -------------------------------- PUBLIC METHODS --------------------------------

    /** Shows the ad if it has already loaded. Otherwise starts preloading and returns false; use {@link #tryToShow(int)} to show once loaded. */
    public boolean showIfPreloadedAndAllowedToShow_and_preloadAnother() {
        synchronized (this) {
            if (wasOnFinishAlreadyCalledOnListener()) {
                D.w("onFinish has already been called for this listener, do nothing");
                return false;
            }

            if (state == State.LOADED) {
                // Installs a listener without a timeout thread, so the open, close and reward
                // events of this show are still handled.
                setAdListener(null);

                // A veto finishes the caller but leaves the state LOADED.
                if (triggerOnFinishIfAdNotAllowedToShow()) return false;

                showAd();
                AdHelper.sendAdEvent("showIfPreloaded_st=LOADED", "shown");
                return true;
            } else {
                // When the ad is not ready, this starts or keeps a load with show=false and does
                // not finish the caller. The arriving ad is only shown if tryToShow() is called
                // later.
                preload();
                return false;
            }
        }
    }

    private boolean wasOnFinishAlreadyCalledOnListener() {
        return fullscreenAdListener == null;
    }

    /** attempts to load and then show the ad if still allowed after loading */
    public void tryToShow(int timeoutMs) {
        synchronized (this) {
            if (wasOnFinishAlreadyCalledOnListener()) {
                D.w("onFinish has already been called for this listener, do nothing");
                return;
            }

            // ERROR and CLOSED are reset to PENDING so load() starts a fresh request. An
            // in-flight, ready or showing ad is kept.
            if (state != State.LOADING && state != State.LOADED && state != State.SHOWING) state = State.PENDING;
            // With show=true, a LOADED ad is shown on the main thread, a LOADING one is flagged to
            // be shown on arrival, and a SHOWING one is left alone.
            load(true, timeoutMs);
        }
    }

    // ---------------------------------- PRELOADING ----------------------------------

    void preload() {
        // onAdClosed uses the private overload with checkListener=false, because it has just
        // cleared the listener.
        preload(true);
    }

    private void preload(boolean checkListener) {
        synchronized (this) {
            if (checkListener && wasOnFinishAlreadyCalledOnListener()) {
                D.w("onFinish has already been called for this listener, do nothing");
                return;
            }

            if (state == State.LOADING || state == State.LOADED) return;
            // preloadAttempts counts calls that pass the state check since construction and is
            // never reset here. Example: with consecutiveFailedLoads 2 the bound is 2^1.5 ≈ 2.83,
            // so the calls that make the count 1 or 2 return and the third loads; with 3 failures
            // the bound is about 5.2.
            preloadAttempts++;
            // after repeated failures, back off: only retry every cfl^1.5 attempts
            if (consecutiveFailedLoads >= MAX_CONSECUTIVE_FAILED_LOADS && preloadAttempts < Math.pow(consecutiveFailedLoads, 1.5))
                return;
            load(false, AdHelper._getInterstitialLoadProgressTimeoutMs(activity));
        }
    }

    private void load(final boolean show, final int timeoutMs) {
        synchronized (this) {
            // If the ad already reports loaded and the platform does not only show when forced,
            // the state is corrected to LOADED so the branch below shows the ad instead of loading
            // it again.
            if (!adsPlatform.onlyShowWhenForced() && this.state != State.LOADED && ad.isLoaded()) {
                D.w("Invalid state: ad.isLoaded()=" + ad.isLoaded() + ", but state=" + this.state + ", t=" + ad.getAnalyticsAdInfo());
                A.sendAdWarningEvent("t=" + ad.getAnalyticsAdInfo() + ",isL=y,st=" + this.state);
                A.sendAdEvent("isL", "t=" + ad.getAnalyticsAdInfo() + ",st=" + State.abr(this.state) + "," + AdHelper.getAnalyticsInfo(activity), false, 1f);
                this.state = State.LOADED;
            }

            if (this.state == State.LOADED) {
                // The show runs later on the main thread; showOnAdLoaded is cleared so that a
                // later onAdLoaded does not show the ad a second time.
                if (show)
                    AdHelper._runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showOnAdLoaded = false;

                            setAdListener(null);

                            if (triggerOnFinishIfAdNotAllowedToShow()) return;

                            showAd();
                            AdHelper.sendAdEvent("load_st=LOADED", "shown");
                        }
                    });
                return;
            } else if (this.state == State.SHOWING) {
                A.sendDebugEvent("itt_load_while_showing", "s=" + show + ",t=" + D.getTrace());
                return;
            } else if (this.state == State.LOADING) {
                // No new request is made while loading; a tryToShow during a preload makes the
                // arriving ad be shown.
                showOnAdLoaded = show;
                return;
            } else
                this.state = State.LOADING;

            // Only resetForReuse clears this field, so once a timeout thread exists, later loads,
            // including retries, keep its original deadline.
            if (timeoutMonitorThread == null && timeoutMs >= 0) startNewTimeoutThread(timeoutMs);

            AdHelper._runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showOnAdLoaded = show;
                    // A new AdListener is installed for each load and captures the current timeout
                    // thread, which onAdLoaded and a failure that is not retried then interrupt.
                    setAdListener(timeoutMonitorThread);

                    try {
                        debugPreloading("[interstitial preload STARTED for {SO}: {AC}]");
                        if (!adsPlatform.onlyShowWhenForced() && ad.isLoaded()) {
                            D.w("Invalid state: ad.isLoaded()=" + ad.isLoaded());
                            A.sendAdWarningEvent(ad.getAnalyticsAdInfo() + ",loadAd called when ad isLoaded");
                        }
                        // The result arrives through the AdListener set above. A throw means no
                        // callback will follow and is handled in the catch.
                        ad.loadAd(activity);
                    } catch (Throwable e) {
                        D.e("e=" + e);
                        e.printStackTrace();
                        Toast.makeText(activity, "Google Play Services is outdated. Please update it from the Play Store.", Toast.LENGTH_LONG).show();
                        debugPreloading("[interstitial load error: " + e.getMessage() + "]");
                        // No load callback follows, so the caller is finished as after a failed load.
                        synchronized (FullscreenAd.this) {
                            state = State.ERROR;
                            if (timeoutMonitorThread != null) timeoutMonitorThread.interrupt();
                            if (fullscreenAdListener != null) triggerOnFinish(STATUS_CODE_ERROR_UNKNOWN);
                        }
                    }
                }
            });
        }
    }

    // -------------------------------- TIMEOUT --------------------------------

    private Thread timeoutMonitorThread;
    int consecutiveFailedLoads = 0;
    int preloadAttempts = 0;
    private boolean showOnAdLoaded = false;

    /**
     * The thread sleeps for timeoutMs, then takes the lock and fails only a load still in LOADING,
     * setting ERROR and finishing with STATUS_CODE_ERROR_TIMEOUT. Example: with 8000 ms, an
     * onAdLoaded at 3000 ms interrupts the sleep, while no callback at all gives the caller -2 at
     * 8000 ms.
     */
    private void startNewTimeoutThread(final int timeoutMs) {
        timeoutMonitorThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(timeoutMs);

                    synchronized (FullscreenAd.this) {
                        if (state == State.LOADING) {
                            D.w("ad loading timed out! triggerOnFinish with STATUS_CODE_ERROR_TIMEOUT");
                            A.sendAdEvent("loading_timed_out", ad.getAnalyticsAdInfo(), false, 1f);
                            A.sendAdEvent("loading_timed_out", AdHelper.getAdsShown(activity, AdType.Interstitial) == 0 ? "first" : "later,st=" + state, false, 1f);
                            A.sendAdEvent("loading_timed_out", ad.getAnalyticsAdInfo() + "," + AdHelper.getDeviceUniqueId(activity), false, 1f);
                            A.sendAdEvent("lto_unq", ad.getAnalyticsAdInfo() + "," + A.getRegion() + "," + A.getDevice(), false, 0f);

                            state = State.ERROR;
                            // An onAdLoaded that arrives after this sees ERROR and only marks the
                            // ad LOADED, without showing it.
                            triggerOnFinish(STATUS_CODE_ERROR_TIMEOUT);
                        } else
                            A.sendAdWarningEvent("loading_timed_out_state=" + state);
                    }
                } catch (InterruptedException e) {
                    // interrupted once loading has finished or the ad is reset
                }
            }
        });
        timeoutMonitorThread.start();
    }

    // -------------------------------- SHOW PERMISSION --------------------------------

    /** @return true if OnFinish was triggered because the ad may not be shown */
    private boolean triggerOnFinishIfAdNotAllowedToShow() {
        // With no listener left, the show goes ahead unasked. A finishing activity counts as a
        // veto and gets the same code.
        if (fullscreenAdListener != null) {
            boolean allowed = fullscreenAdListener.onInterstitialAdBeforeOpened();
            if (!allowed || activity.isFinishing()) {
                triggerOnFinish(STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED);
                return true;
            }
        }
        return false;
    }

    // ------------------------------ MONITOR AD EVENTS AND DEBUG ------------------------------

    /** @param timeoutMonitorThread interrupted once loading finishes. NULL if not needed. */
    private void setAdListener(@Nullable final Thread timeoutMonitorThread) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                synchronized (FullscreenAd.this) {
                    // Success resets the failure streak used by retry and backoff, and resets the
                    // click count for the new ad.
                    consecutiveFailedLoads = 0;
                    AdHelper.getSettings(activity).edit().putInt("last_ad_clicks", 0).apply();

                    A.sendAdEvent("onAdLoaded", "t=" + ad.getAnalyticsAdInfo(), false, 1f);
                    sendLoadTimeEvent("success");
                    debugPreloading("[interstitial preload SUCCESS for {SO}: {AC}]");

                    // An ad that arrives in any other state (ERROR after a timeout or throw, or
                    // SHOWING, CLOSED or PENDING) is only marked LOADED. The timeout thread is not
                    // interrupted and nothing is shown.
                    if (state != State.LOADING && state != State.LOADED) {
                        if (state == State.ERROR) {
                            state = State.LOADED;
                            return;
                        }
                        A.sendAdEvent("invalid_state_onAdLoaded", "state=" + state, false, 1f);
                        state = State.LOADED;
                        return;
                    } else
                        state = State.LOADED;

                    if (timeoutMonitorThread != null) timeoutMonitorThread.interrupt();

                    // Only a requested show asks the listener; a background preload is kept.
                    if (showOnAdLoaded && !triggerOnFinishIfAdNotAllowedToShow()) showAd();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                synchronized (FullscreenAd.this) {
                    // only a network error (code 2) below the consecutive failure limit is retried
                    boolean recoverable = ++consecutiveFailedLoads < MAX_CONSECUTIVE_FAILED_LOADS && errorCode == AdsPlatform.ERROR_CODE_NETWORK_ERROR;

                    sendLoadTimeEvent("fail");
                    sendLoadTimeEvent("fail code " + errorCode);
                    A.sendAdEvent("fail", "rec=" + A.yn(recoverable) +
                            ",code=" + errorCode + ",t=" + ad.getAnalyticsAdInfo() + ",st=" + State.abr(state) + ",cfl=" + consecutiveFailedLoads, false, 1f);
                    debugPreloading("[interstitial preload FAILED for {SO}: {AC}, cons-fails=" + consecutiveFailedLoads + "]");

                    // A failure reported outside an active load changes only the counters.
                    if (state == State.LOADING || state == State.LOADED) {
                        state = State.ERROR;

                        // Example: the first network failure sets consecutiveFailedLoads to 1 and
                        // is retried without finishing. A second failure sets it to 2, is not
                        // recoverable, and finishes the caller with that errorCode.
                        if (!recoverable) {
                            if (timeoutMonitorThread != null) timeoutMonitorThread.interrupt();

                            triggerOnFinish(errorCode);
                        }
                    }

                    // A retried failure has not called triggerOnFinish, so the listener is still
                    // set and preload() goes ahead. A retry for a waiting tryToShow keeps showing
                    // the ad once it loads.
                    if (recoverable) {
                        if (showOnAdLoaded && !wasOnFinishAlreadyCalledOnListener()) load(true, AdHelper._getInterstitialLoadProgressTimeoutMs(activity));
                        else preload();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                updateAndLogAdLastShowTime(activity, adType, ad.getAnalyticsAdInfo());

                if (fullscreenAdListener != null) fullscreenAdListener.onInterstitialAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                // The count before the increment is passed on, so the first click on a newly
                // loaded ad reports 0.
                SharedPreferences preferences = AdHelper.getSettings(activity);
                int interstitialAdLeftAppClicks = preferences.getInt("last_ad_clicks", 0);
                preferences.edit().putInt("last_ad_clicks", interstitialAdLeftAppClicks + 1).apply();

                AdHelper.logAdLeftApp(activity, adType, ad.getAnalyticsAdInfo(), interstitialAdLeftAppClicks);

                if (fullscreenAdListener != null)
                    fullscreenAdListener.onInterstitialAdLeftApplication(ad.getAdUnitId(), interstitialAdLeftAppClicks);
            }

            @Override
            public void onAdClosed() {
                synchronized (FullscreenAd.this) {
                    // The caller is finished before the state changes. An interstitial is then
                    // preloaded again from CLOSED, while a rewarded ad is not reloaded here.
                    triggerOnFinish(STATUS_CODE_SHOWN_AND_CLOSED);

                    state = State.CLOSED;

                    if (adType == AdType.Interstitial) preload(false); // don't check listener as we've just triggered onFinish
                    AdHelper.sendAdEvent(ad.getAnalyticsAdInfo(), "closed");
                }
            }

            @Override
            public void onRewarded() {
                SharedPreferences preferences = AdHelper.getSettings(activity);
                int rewardedAdsRewards = preferences.getInt("rewarded_ads_rewards", 0);
                rewardedAdsRewards++;
                // Reward days are added to the later of now and the stored end time, so rewards
                // stack. An end time that is missing or has passed counts from now.
                Date rewardedAdNoAdsEndTime = AdHelper.getDateSafe(preferences.getString("rewarded_ad_no_ads_end_time", null));
                Date now = new Date();
                if (rewardedAdNoAdsEndTime == null || rewardedAdNoAdsEndTime.compareTo(now) < 0)
                    rewardedAdNoAdsEndTime = now;
                rewardedAdNoAdsEndTime = AdHelper.addTime(rewardedAdNoAdsEndTime, Calendar.DATE, AdHelper.REWARD_NO_ADS_DAYS);
                preferences.edit()
                        .putInt("rewarded_ads_rewards", rewardedAdsRewards)
                        .putString("rewarded_ad_no_ads_end_time", AdHelper.DATE_FORMAT.format(rewardedAdNoAdsEndTime)).apply();
                AdHelper.sendAdEvent(ad.getAnalyticsAdInfo(), "rewarded");

                if (fullscreenAdListener != null) fullscreenAdListener.onInterstitialAdRewarded();
            }
        });
    }

    /**
     * adsShown is the stored count plus one and is written back as the new total; an interstitial
     * also marks the very first open.
     */
    private static void updateAndLogAdLastShowTime(Context context, AdType adType, String adInfo) {
        int adsShown = AdHelper.getAdsShown(context, adType) + 1;

        if (adType == AdType.Rewarded) {
            AdHelper.getSettings(context).edit()
                    .putString("rewarded_ad_last_show_time", AdHelper.DATE_FORMAT.format(new Date()))
                    .putInt("rewarded_ads_shown", adsShown).apply();
            AdHelper.sendAdEvent("rewarded", "opened");
            A.setUserPropertyFlooredExponentially("rw_ads_shown", adsShown);
        } else {
            AdHelper.getSettings(context).edit()
                    .putString("interstitial_ad_last_show_time", AdHelper.DATE_FORMAT.format(new Date()))
                    .putInt("interstitial_ads_shown", adsShown).apply();
            AdHelper.sendAdEvent("interstitial", "opened, t=" + adInfo);
            A.setUserPropertyFlooredExponentially("itt_ads_shown", adsShown);

            if (adsShown == 1)
                A.sendAdEvent("first ad opened", "opened", false, 1f);
        }

        A.setUserProperty("country", A.getCountry());
    }

    /**
     * The field is cleared before the callback, so a listener that calls back into this object
     * cannot cause a second finish; a repeated call reaches the else branch and notifies no
     * listener.
     */
    void triggerOnFinish(int statusCode) {
        if (fullscreenAdListener != null) {
            final FullscreenAdListener listener = fullscreenAdListener;
            fullscreenAdListener = null;
            listener.onInterstitialAdFinished(statusCode);
        } else {
            D.printCallers();
            D.e("INVALID STATE: fullscreenAdListener is null when triggerOnFinish called with statusCode=" + statusCode);
            A.sendDebugEvent("triggerOnFinish fullscreenAdListener=null", "statusCode=" + statusCode);
        }
    }

    private void debugPreloading(String descr) {
        // debug hook, does nothing in this build
    }

    private void sendLoadTimeEvent(String eventDescription) {
        // load time reporting is disabled
    }

    /**
     * On test devices a snapshot of the show is stored under AD_SHOW_KEY_PREFIX plus the time to
     * the second, so two shows in the same second share one key.
     */
    private void showAd() {
        synchronized (this) {
            if (D.isTestDevice(activity)) {
                SharedPreferences preferences = AdHelper.getSettings(activity);
                String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
                String showInfo = "s=" + state + ", or=" + activity.getResources().getConfiguration().orientation + ", lstk=" +
                        preferences.getString("interstitial_ad_last_show_time", "?") + ", daip=" + false +
                        ", as=" + AdHelper.getAdsShown(activity, adType) + ", ac=" + AdHelper.getAdsLeftApp(activity, adType) + ", lis=" + (fullscreenAdListener != null) + ", t=" + ad.getAnalyticsAdInfo();
                preferences.edit().putString(AD_SHOW_KEY_PREFIX + dateString, showInfo).apply();
            }

            // SHOWING is set before ad.show, so load() and isAdShowing() see it during the show;
            // onAdClosed later sets CLOSED.
            state = State.SHOWING;
            ad.show(activity);

            AdHelper.sendAdEvent("showAd", "t=" + ad.getAnalyticsAdInfo());
        }
    }

    boolean isAdShowing() {
        synchronized (this) {
            return state == State.SHOWING;
        }
    }

    // ------------------------------ RESET ------------------------------

    void resetForReuse() {
        synchronized (this) {
            // The thread is dropped only when no load is in flight, so a running load keeps its
            // deadline. Clearing the field lets the next load() start a new timeout.
            if (state != State.LOADING && timeoutMonitorThread != null) {
                if (!timeoutMonitorThread.isInterrupted()) timeoutMonitorThread.interrupt();
                timeoutMonitorThread = null;
            }
        }
    }

    @Override
    @NonNull
    public String toString() {
        return ad.getAnalyticsAdInfo();
    }
}
