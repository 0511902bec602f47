/*
 * Picks, caches and shows full-screen interstitial ads across a list of ad platforms, and keeps
 * the stored counters that pace them. showInterstitialAdWithProgress opens one shared progress
 * dialog. It then tries the first platform on the main thread and, through a wrapping listener,
 * falls back to later platforms that have the ad type whenever an ad finishes with a retryable
 * code. showInterstitialAdIfPreloaded instead shows only an ad that is already loaded, with no
 * dialog and no waiting. FullscreenAd objects are reused from one static map keyed by platform
 * class, ad type and screen orientation, so a new request takes over any earlier listener. Counts
 * of ads shown, ads that left the app and preload skips are kept in the default shared
 * preferences, and the opened/shown ratio sets the minimum gap before the next interstitial.
 */
package com.zalvotec.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.solvelin.ads.Ad;
import com.solvelin.ads.AdType;
import com.solvelin.ads.AdsPlatform;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AdHelper {

    public static final boolean DEBUG = false;
    static final boolean DEBUG_ALWAYS_INTERVAL_PASSED = false;

    //###################################################################
    // Constants
    //###################################################################

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);


    //
    // INTERSTITIAL ADS CONSTANTS
    //

    private static final double INTERSTITIAL_AVG_CTR = 0.0205;

    /**
     * Reshow gaps in minutes: 60 for a click ratio of 1, 120 at the average ratio and 240 for a
     * ratio of 0. getInterstitialAdReshowInterval blends between them and clamps the result to
     * 60..240.
     */
    private static final double RESHOW_INTERVAL_MINS_HIGH_CTR = 60;
    private static final double RESHOW_INTERVAL_MINS_AVG_CTR = 2*RESHOW_INTERVAL_MINS_HIGH_CTR;
    private static final double RESHOW_INTERVAL_MINS_LOW_CTR = 4*RESHOW_INTERVAL_MINS_HIGH_CTR;

    // Preload skips needed before platforms that are only shown when forced are tried
    private static final double RESHOW_INTERVAL_PRELOAD_MAX_SKIPS = 2;

    // Minimum time the progress is visible before trying to show the ad
    private static long MIN_AD_PROGRESS_VISIBLE_MS = 1000;


    //
    // REWARDED ADS CONSTANTS
    //

    public static final int REWARD_NO_ADS_DAYS = 7;



    //###################################################################
    // Variables
    //###################################################################

    private static LoadingDialog progressDialog;

    //
    // PERSISTER SETTINGS
    //

    static final String SETT_REWARDED_ADS_REWARDS_KEY = "rewarded_ads_rewards";

    // Global number of rewarded ads that the user has seen
    static final String SETT_REWARDED_ADS_SHOWN_KEY = "rewarded_ads_shown";

    // Global number of rewarded ads that the user has opened
    private static final String SETT_REWARDED_ADS_LEFT_APP_KEY = "rewarded_ads_opened";

    // Rewarded ads show and no-ads end dates
    public static final String SETT_REWARDED_AD_LAST_SHOW_TIME_KEY = "rewarded_ad_last_show_time";
    /**
     * Stored as a DATE_FORMAT string; getRemainingRewardedNoAdsTime counts down to it.
     */
    public static final String SETT_REWARDED_AD_NO_ADS_END_TIME_KEY = "rewarded_ad_no_ads_end_time";

    // Global number of interstitial ads that the user has seen
    static final String SETT_INTERSTITIAL_ADS_SHOWN_KEY = "interstitial_ads_shown";

    // Global number of interstitial ads that the user has opened
    private static final String SETT_INTERSTITIAL_ADS_LEFT_APP_KEY = "interstitial_ads_opened";

    // How many times the interstitial preloading has been skipped (at least RESHOW_INTERVAL_PRELOAD_MAX_SKIPS allows platforms only shown when forced)
    private static final String SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY = "interstitial_ads_preload_skips";

    // Last time an interstitial ad was shown
    public static final String SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY = "interstitial_ad_last_show_time";

    // Clicks on the last ad
    static final String SETT_LAST_AD_CLICKS_KEY = "last_ad_clicks";

    //
    // DYNAMIC VARIABLES
    //
    private static final ConcurrentHashMap<String, FullscreenAd> interstitialAds = new ConcurrentHashMap<String, FullscreenAd>();




    //###################################################################
    // Public methods
    //###################################################################

    public static void showInterstitialAdWithProgress(
            final Activity activity,
            @NonNull final ArrayList<AdsPlatform> adsPlatforms,
            @NonNull final AdType adType,
            final boolean showAppIcon,
            @NonNull final FullscreenAd.FullscreenAdListener listener) {

        A.sendAdEvent("siawp", "ty=" + A.c(adType, 1), false, 1);

        // Only one progress dialog may exist at a time. An open dialog, a finishing activity or a
        // failure while creating the dialog ends the request at once with the already-showing
        // code, and no platform is touched.
        if(!_startProgressDialog(activity, showAppIcon)) {
            listener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_ALREADY_SHOWING);
            return;
        }

        // Run on the main thread
        _runOnMainThread(new Runnable() {
            @Override public void run() {
                // Every platform attempt runs on the main thread. tryForEachPlatform calls back
                // here once for the primary platform and again for each fallback, always with the
                // same wrapping listener, so later failures keep moving down the list.
                tryForEachPlatform(activity, adsPlatforms, adType, listener, new OnTryPlatformListener() {
                    @Override
                    public void onTryPlatform(@NonNull final Activity activity, @NonNull AdsPlatform adsPlatform, @NonNull final ContextExtFullscreenAdListener fullscreenAdListener) {
                        // Wait in milliseconds read from an integer resource, captured now and
                        // handed to tryToShow after the minimum delay.
                        final int timeoutMs = _getInterstitialLoadProgressTimeoutMs(activity);
                        final FullscreenAd fullscreenAd = getInterstitial(activity, adsPlatform, adType, fullscreenAdListener);
                        // A null result means the cached ad for this key is on screen for another
                        // listener. getInterstitial has then already finished this wrapper with
                        // the already-showing code, which the wrapper treats as final, so the
                        // dialog closes and no fallback is tried.
                        if (fullscreenAd != null) {
                            fullscreenAd.preload();

                            // Keep the progress visible for a minimum time before trying to show
                            runInNewThread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        // The sleep runs on a separate thread so the main thread
                                        // is not blocked, and tryToShow is then posted back to the
                                        // main thread. Any throwable here, including an interrupt,
                                        // is only printed, and tryToShow is then never called.
                                        Thread.sleep(MIN_AD_PROGRESS_VISIBLE_MS);
                                        _runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fullscreenAd.tryToShow(timeoutMs);
                                            }
                                        });
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows an ad only if one is already loaded, trying platforms in list order, and returns true
     * on the first that shows; it never waits and never opens a progress dialog.
     */
    public static boolean showInterstitialAdIfPreloaded(@NonNull final Activity activity, @NonNull ArrayList<AdsPlatform> adsPlatforms, @NonNull AdType adType, @NonNull FullscreenAd.FullscreenAdListener listener) {

        A.sendAdEvent("siaip", "ty=" + A.c(adType, 1), false, 1);

        // One listener wraps the caller's for all platforms; there is no fallback wrapper on this
        // path, each platform is simply checked in turn.
        ContextExtFullscreenAdListener contextListener = new ContextExtFullscreenAdListener(activity, listener);
        for (AdsPlatform adsPlatform : adsPlatforms) {
            if(adsPlatform.onlyShowWhenForced()) {
                // Platforms flagged onlyShowWhenForced are passed over until at least two earlier
                // calls showed nothing. With skips at 0 or 1 they are skipped; at 2 or more they
                // are tried, and the self_ad events are sent before the attempt even if it then
                // fails.
                if(getAdsPreloadSkips(activity) < RESHOW_INTERVAL_PRELOAD_MAX_SKIPS) {
                    continue;
                }
                sendAdEvent("self_ad", "shown");
                A.sendAdEvent("self-ad shown", getAnalyticsInfo(activity), false, 1);
                A.sendAdEvent("sas_unq", A.getRegion() + "," +  A.getDevice(), false, 0);
            }
            FullscreenAd interstitial = getInterstitial(activity, adsPlatform, adType, contextListener);
            // getInterstitial can itself rebind the cached ad's listener and activity. It can also
            // finish this listener with the already-showing code and return null, in which case
            // the next platform is tried.
            if (interstitial != null && interstitial.showIfPreloadedAndAllowedToShow_and_preloadAnother()) {
                // A successful show resets the skip count, so forced-only platforms are held back
                // again.
                setAdsPreloadSkips(activity, 0);
                return true;
            }
        }

        // Reached only when no platform showed. Each such call raises the count by one, and apply
        // makes the write asynchronous.
        setAdsPreloadSkips(activity, getAdsPreloadSkips(activity) + 1);

        return false;
    }

    /**
     * Creates or reuses the cached ad for this platform, type and orientation and starts loading
     * it without showing. If that ad is showing for another listener, the given listener is
     * finished with the already-showing code and nothing is loaded.
     */
    public static void preloadInterstitialAd(
            final @NonNull Activity activity,
            final @NonNull AdsPlatform adsPlatform,
            final @NonNull AdType adType,
            final @NonNull FullscreenAd.FullscreenAdListener listener) {

        A.sendAdEvent("pia", "ty=" + A.c(adType, 1), false, 1);

        final FullscreenAd interstitial = getInterstitial(activity, adsPlatform, adType, listener);
        if (interstitial == null) {
            return;
        }

        interstitial.preload();
    }


    //
    // HELPERS
    //

    // Tries the first platform; on a failed finish the next platform having the ad type is tried
    private static void tryForEachPlatform(
            @NonNull final Activity activity,
            @NonNull ArrayList<AdsPlatform> realAdsPlatforms,
            @NonNull final AdType adType,
            @NonNull FullscreenAd.FullscreenAdListener realFullscreenAdListener,
            final OnTryPlatformListener showBkupPlatformAdListener) {

        // Create an independent copy
        final ArrayList<AdsPlatform> bkupAdsPlatforms = new ArrayList<AdsPlatform>(realAdsPlatforms);

        // The wrapper is created once and reused for every attempt, and it consumes
        // bkupAdsPlatforms from the front, so each platform is tried at most once per request.
        final AdHelper.ContextExtFullscreenAdListener contextListener = new AdHelper.ContextExtFullscreenAdListener(activity, realFullscreenAdListener) {
            @Override
            public void onInterstitialAdFinished(int adEventResultCode) {

                AdsPlatform adsPlatform = null;
                // Codes in this list mean the ad was shown, or was refused for a reason another
                // platform would not change, so they go straight to the caller. Any other code
                // moves on to the next platform.
                if(adEventResultCode != FullscreenAd.STATUS_CODE_SHOWN_AND_CLOSED
                        && adEventResultCode != FullscreenAd.STATUS_CODE_ERROR_ALREADY_SHOWING
                        && adEventResultCode != FullscreenAd.STATUS_CODE_ERROR_OVERWRITTEN
                        && adEventResultCode != FullscreenAd.STATUS_CODE_ERROR_TOO_SOON
                        && adEventResultCode != FullscreenAd.STATUS_CODE_ERROR_INTERSTITIALS_DISABLED
                        && adEventResultCode != FullscreenAd.STATUS_CODE_ERROR_IAP_NO_ADS_PURCHASED) {

                    // Platforms lacking the ad type are removed and dropped. For [P1, P2, P3]
                    // where P2 lacks the type, a failure on P1 goes straight to P3; a failure on
                    // P3 then finds the list empty and ends the request.
                    while(bkupAdsPlatforms.size() > 0 && adsPlatform == null) {
                        adsPlatform = bkupAdsPlatforms.remove(0);

                        // Try next platform if doesn't have that ad type
						if(!adsPlatform.hasAdType(adType))
                            adsPlatform = null; // try another
					}
                }

                if(adsPlatform != null) {
                    D.w("failed to show ad from previous platform; trying adsPlatform=" + adsPlatform);
                    // Passing this wrapper again keeps the fallback chain going for the next
                    // failure.
                    showBkupPlatformAdListener.onTryPlatform(activity, adsPlatform, this);
                }
                else {
                    // ContextExtFullscreenAdListener's finish handler dismisses the progress
                    // dialog if it is showing before passing the code on.
                    super.onInterstitialAdFinished(adEventResultCode);
                }
            }
        };

        // The list must not be empty, since remove(0) on an empty list throws. The primary
        // platform is tried without a hasAdType check; only fallbacks are filtered.
        AdsPlatform primaryAdsPlatform = bkupAdsPlatforms.remove(0);
        showBkupPlatformAdListener.onTryPlatform(activity, primaryAdsPlatform, contextListener);
    }

    /**
     * Returns the one cached FullscreenAd for the key, creating it on first use. A reused ad is
     * reset and bound to the new listener and activity, so only the latest caller receives its
     * events.
     */
    private static @Nullable FullscreenAd getInterstitial(
            @NonNull Activity activity,
            @NonNull AdsPlatform adsPlatform,
            @NonNull AdType adType,
            @NonNull FullscreenAd.FullscreenAdListener fullscreenAdListener) {

        String adsKey = getInterstitialAdsKey(activity, adsPlatform, adType);

        FullscreenAd fullscreenAd = interstitialAds.get(adsKey);

        if (fullscreenAd == null) {
            fullscreenAd = new FullscreenAd(activity, adsPlatform, adType, fullscreenAdListener);
            interstitialAds.put(adsKey, fullscreenAd);

        } else {
            // Finish the previous listener if it is another one
            FullscreenAd.FullscreenAdListener oldFsaListener = fullscreenAd.fullscreenAdListener;
            // The same listener asking again is not finished, so repeated calls from one flow just
            // reset the ad.
            if (oldFsaListener != null && oldFsaListener != fullscreenAdListener) {

                if (fullscreenAd.isAdShowing()) { // Cannot show another - already showing
                    fullscreenAdListener.onInterstitialAdFinished(FullscreenAd.STATUS_CODE_ERROR_ALREADY_SHOWING);
                    return null;
                }

                // The previous caller is told its request was replaced before the listener field
                // is overwritten below, so it is not left waiting.
                fullscreenAd.triggerOnFinish(FullscreenAd.STATUS_CODE_ERROR_OVERWRITTEN);
            }

            // Update all changeable constructor variables
            fullscreenAd.resetForReuse();
            fullscreenAd.fullscreenAdListener = fullscreenAdListener;
            fullscreenAd.activity = activity; // provide a new activity reference
        }

        return fullscreenAd;
    }


    static int _getInterstitialLoadProgressTimeoutMs(Context context) {
        return context.getResources().getInteger(R.integer.ads_interstitial_load_progress_timeout_ms);
    }

    /**
     * When already on the main thread the runnable runs inline and synchronously. From any other
     * thread it is queued on the main looper and runs later.
     */
    static void _runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        boolean isMainThread = Looper.myLooper() == mainLooper;
        if (isMainThread)
            runnable.run(); // run in current thread
        else
            new Handler(mainLooper).post(runnable); // run in main thread
    }

    //###################################################################
    // Shared prefs access
    //###################################################################

    public static int getAdsShown(@NonNull Context context, AdType adType) {
        // Rewarded ads have their own counter; every other type, not only Interstitial, shares the
        // interstitial key. The value is 0 when nothing was stored.
        return getSettings(context).getInt(
        		adType == AdType.Rewarded ? SETT_REWARDED_ADS_SHOWN_KEY : SETT_INTERSTITIAL_ADS_SHOWN_KEY, 0);
	}

    /**
     * Counts ads that led the user out of the app and is incremented only in logAdLeftApp; the
     * same type split as getAdsShown applies.
     */
    static int getAdsLeftApp(@NonNull Context context, AdType adType) {
        return getSettings(context).getInt(
                adType == AdType.Rewarded ? SETT_REWARDED_ADS_LEFT_APP_KEY : SETT_INTERSTITIAL_ADS_LEFT_APP_KEY, 0);
	}

    /**
     * A single skip count shared by all ad types and platforms, reset only by a successful
     * showInterstitialAdIfPreloaded.
     */
    private static int getAdsPreloadSkips(@NonNull Context context) {
        return getSettings(context).getInt(SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY, 0);
	}
    private static void setAdsPreloadSkips(@NonNull Context context, int val) {
        getSettings(context).edit().putInt(SETT_INTERSTITIAL_ADS_PRELOAD_SKIPS_KEY, val).apply();
	}

	//
	// Persister settings
	//

	@NonNull public static String getInterstitialAdStats(@NonNull Context context) {
		// Format is opened/shown, e.g. 3 opened of 40 shown gives 3/40.
		return getAdsLeftApp(context, AdType.Interstitial) + "/" + getAdsShown(context, AdType.Interstitial);
	}

	//###################################################################
	// Getters
	//###################################################################

    private static String getInterstitialAdsKey(@NonNull Activity activity, @NonNull AdsPlatform adsPlatform, @NonNull AdType adType) {
        // Key is the platform class simple name, ad type and orientation number. A class XPlatform
        // with Interstitial in portrait gives XPlatform_Interstitial_1, so rotating the screen
        // uses a separate cached ad.
        return adsPlatform.getClass().getSimpleName() + "_" + adType + "_" + activity.getResources().getConfiguration().orientation;
    }


    //
    // GETTERS DEBUGGING
    //


    public static String getDebugPlatformInfo(@NonNull Activity activity, @NonNull AdsPlatform adsPlatform, @NonNull AdType adType) {

		// Uses the same key as getInterstitial, so it reports only the ad for the activity's
		// current orientation.
		String adsKey = getInterstitialAdsKey(activity, adsPlatform, adType);
        D.i("key=" + adsKey);

		final FullscreenAd fullscreenAd = interstitialAds.get(adsKey);
        // The result begins with a newline and adds one line per field, or a single
        // not-initialised line when no ad is cached.
        String platformString = "\n" + adsKey;

        if(fullscreenAd != null) {
            platformString += "\nState: " + fullscreenAd.getState();
            platformString += "\nPreload attempts: " + fullscreenAd.preloadAttempts;
            platformString += "\nConsecutive failed loads: " + fullscreenAd.consecutiveFailedLoads;

            Ad ad = fullscreenAd.getAd();
            if(ad != null)
                platformString += "\nAd is loaded: " + ad.isLoaded();
            else
                platformString += "\nAd: Not initialised";

        } else
            platformString += "\nNot initialised";

        return platformString;
	}


    /**
     * Compact form of the debug info: st, pa, fl and al joined by commas. It has ad=n when the ad
     * object is absent, or just n when no ad is cached.
     */
    private static String getAnalyticsPlatformInfo(FullscreenAd fullscreenAd) {
        String ret = "";
        if(fullscreenAd != null) {
            ret += "st=" + FullscreenAd.State.abr(fullscreenAd.getState());
            ret += ",pa=" + fullscreenAd.preloadAttempts;
            ret += ",fl=" + fullscreenAd.consecutiveFailedLoads;

            Ad ad = fullscreenAd.getAd();
            if(ad != null)
                ret += ",al=" + A.yn(ad.isLoaded());

            else
                ret += ",ad=n";

        } else
            ret += "n";

        return ret;
    }



    /**
     * Recomputes the reshow interval and next show time on each call; the interval is given in
     * minutes and hours, e.g. 120.0m=2.0h.
     */
    public static String getDebugVarsInfo(Context context) {
        Date nextShowTime = getNextShowDate(context);
        double reshowIntervalMins = getInterstitialAdReshowInterval(context);
        String intervalDebugString = "";
        intervalDebugString += "\nMid ctr: " + getUserCTRMid(context);
        intervalDebugString += "\nMid int: " + reshowIntervalMins + "m=" + reshowIntervalMins/60.0 + "h";

        // Null when no interstitial show time is stored or it cannot be read.
        intervalDebugString += "\nNext show: " + (nextShowTime != null ? nextShowTime.toString() : "null");
        intervalDebugString += "\nPreload skips: " + getAdsPreloadSkips(context);
        intervalDebugString += "\nt.s.: " + getAdsShown(context, AdType.Interstitial);
        intervalDebugString += "\nt.c.: " + getAdsLeftApp(context, AdType.Interstitial);

        return intervalDebugString;
    }

    private static String getAnalyticsVarsInfo(Context context) {
        String ret = "";
        // Starts with shown/opened, e.g. 40/3, then the ip and sk fields.
        ret += getAdsShown(context, AdType.Interstitial) + "/" + getAdsLeftApp(context, AdType.Interstitial);
        ret += ",ip=" + A.yn(isInterstitialAdReshowIntervalPassed(context));
        ret += ",sk=" + getAdsPreloadSkips(context);
        return ret;
    }

    static String getAnalyticsInfo(Context context) {
        String ret = "";

        // Get interstitial ads info
        ret += getAnalyticsVarsInfo(context);
        // The two fixed keys read the portrait (1) and landscape (2) cache entries for one
        // platform class; an absent entry adds n.
        ret += ";i1=" + getAnalyticsPlatformInfo(interstitialAds.get("AdmobAdsPlatform_Interstitial_1"));
        ret += ";i2=" + getAnalyticsPlatformInfo(interstitialAds.get("AdmobAdsPlatform_Interstitial_2"));

        return ret;
    }



    //###################################################################
    //                      Interstitial ads
    //###################################################################


    private static void runInNewThread(final Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    @WorkerThread
    private static String getAdvertisingId(Context context) {
        String advertisingId = null;
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = idInfo.getId();
        } catch (Throwable e) { // GooglePlayServicesNotAvailableException, IOException, ...
            D.w("e=" + e);
        }
        return advertisingId;
    }



    //
    // INTERVAL
    //


    // True if the interval since the last interstitial ad has passed or no ad was shown yet
    public static boolean isInterstitialAdReshowIntervalPassed(@NonNull Context context) {
        // A null from isTimeSinceLastInterstitialShown covers both no stored show time and a read
        // or parse failure, and both count as passed.
        Boolean isTimeSinceLastInterstitial = isTimeSinceLastInterstitialShown(context);
        return isTimeSinceLastInterstitial == null || isTimeSinceLastInterstitial;
    }



    // Return interval in mins after which next interstitial can be displayed
    private static double getInterstitialAdReshowInterval(@NonNull Context context) {

        double ctr = getUserCTRMid(context);
        // Exponent chosen so that the average CTR gives RESHOW_INTERVAL_MINS_AVG_CTR
        double multiplier = Math.log( (RESHOW_INTERVAL_MINS_LOW_CTR - RESHOW_INTERVAL_MINS_AVG_CTR) / (RESHOW_INTERVAL_MINS_LOW_CTR - RESHOW_INTERVAL_MINS_HIGH_CTR) ) / Math.log(INTERSTITIAL_AVG_CTR);
        // The interval falls from 240 minutes at ratio 0 to 60 at ratio 1. The exponent is
        // ln(120/180)/ln(0.0205) ≈ 0.104, so ratio 0.0205 gives 240 - 180·(2/3) = 120, and ratio
        // 0.1 gives 240 - 180·0.787 ≈ 98.4.
        double reshowIntervalMins = RESHOW_INTERVAL_MINS_LOW_CTR + (RESHOW_INTERVAL_MINS_HIGH_CTR - RESHOW_INTERVAL_MINS_LOW_CTR) * Math.pow(ctr, multiplier);

        // For ratios within 0..1 the formula stays within 60..240; any value outside is sent as a
        // debug event before being clamped below.
        if(reshowIntervalMins < RESHOW_INTERVAL_MINS_HIGH_CTR || reshowIntervalMins > RESHOW_INTERVAL_MINS_LOW_CTR)
            A.sendDebugEvent("ittAdReshowInterval error", "iari=" + reshowIntervalMins + ", AId=" + D.getAndroidId(context));

        reshowIntervalMins = limit(RESHOW_INTERVAL_MINS_HIGH_CTR, reshowIntervalMins, RESHOW_INTERVAL_MINS_LOW_CTR);

        return reshowIntervalMins;
    }

    private static Date getNextShowDate(Context context) {
        // Interval minutes are turned into whole seconds by truncation, e.g. 98.4 minutes gives
        // 5904 seconds after the last show.
        return getNextShowDate(context, Calendar.SECOND, (int) (60 * getInterstitialAdReshowInterval(context)));
    }


    /**
     * Returns null when no show time is stored or the stored value is null. Any throwable,
     * including a parse error or a non-string value under the key, also gives null.
     */
    private static Date getNextShowDate(Context context, int amountField, int amount) {
        try {
            SharedPreferences settings = getSettings(context);
            if (!settings.contains(SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY))
                return null;
            String lastShowDateStr = settings.getString(SETT_INTERSTITIAL_AD_LAST_SHOW_TIME_KEY, null);
            if (lastShowDateStr == null)
                return null;
            Date lastShowDate = DATE_FORMAT.parse(lastShowDateStr);

            // Next show date is the last show date plus the given amount
            return addTime(lastShowDate, amountField, amount);
        } catch(Throwable t) {
            A.sendDebugEvent("AdHelper.isTimeSinceLastInterstitialShown() error", t.getMessage());
            return null;
        }
    }
    /**
     * Three-valued result: null when there is no next show date, otherwise whether the current
     * time is strictly after it.
     */
    private static Boolean isTimeSinceLastInterstitialShown(Context context) {

        Date nextShowDate = getNextShowDate(context);
        if (nextShowDate == null)
            return null;

        Date now = new Date();

        // Check if now is after next show date
        return now.after(nextShowDate);
    }

    /**
     * Ratio of interstitials that left the app to those shown, e.g. 3 of 40 gives 0.075.
     */
    private static double getUserCTRMid(Context context) {
        double iAdsShown = getAdsShown(context, AdType.Interstitial);
        double iAdsOpened = getAdsLeftApp(context, AdType.Interstitial);
        // With nothing shown this is 0/0, which is NaN, or x/0, which is infinity. Infinity is
        // reported and clamped to 1, while NaN passes the checks and limit unchanged; the
        // zero-shown override below replaces either result.
        double ctr = iAdsOpened / iAdsShown;
        if(ctr < 0 || ctr > 1 || iAdsOpened > iAdsShown)
            A.sendDebugEvent("userCTRMid error", "shown=" + iAdsShown + 
            ", opened=" + iAdsOpened + ", AId=" + D.getAndroidId(context));
        ctr = limit(0.0, ctr, 1.0);

        if(iAdsShown == 0) ctr = INTERSTITIAL_AVG_CTR; // no ad shown yet: use the average
        return ctr;
    }

    /**
     * All counters and times in this class use the app's default preferences file.
     */
    static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Clamps value into from..to; NaN is returned unchanged because both comparisons are false.
     */
    private static double limit(double from, double value, double to) {
        if(value < from) return from;
        if(value > to) return to;
        return value;
    }

    /**
     * Uses a Calendar in the default time zone; a negative amount moves back in time.
     */
    static Date addTime(Date date, int amountField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(amountField, amount);
        return calendar.getTime();
    }

    /**
     * Returns null for a null string, or for one that does not match DATE_FORMAT after reporting
     * the parse failure.
     */
    public static Date getDateSafe(String str) {
        if(str == null) return null;
        try {
            return DATE_FORMAT.parse(str);
        } catch (ParseException e) {
            D.e("e=" + e);
            A.sendCustomException(new Error("getDateSafe error parsing " + str), false);
            return null;
        }
    }

    // Get remaining no-ads time when user rewarded until 0
    public static long getRemainingRewardedNoAdsTime(SharedPreferences prefs) {
        // Returns the milliseconds left until the stored no-ads end time, or 0 when the key is
        // missing, unparseable or already past.
        String rewardedNoAdsEndTimeStr = prefs.getString(AdHelper.SETT_REWARDED_AD_NO_ADS_END_TIME_KEY, null);
        Date rewardedNoAdsEndTime = getDateSafe(rewardedNoAdsEndTimeStr);
        if(rewardedNoAdsEndTime != null) {
            long remaining = rewardedNoAdsEndTime.getTime() - (new Date()).getTime();
            if(remaining > 0)
                return remaining;
        }
        return 0;
    }


    /**
     * A realClicks of 0 is treated as a real exit from the app and bumps the left-app counter for
     * that ad type; any other value only records click details.
     */
    static void logAdLeftApp(Context context, AdType adType, @NonNull String adName, int realClicks) {

        final boolean isReallyLeft = realClicks == 0;
        if(isReallyLeft) {

            // apply updates the in-memory preferences at once, so the reads below already see the
            // new count and adsClicked equals adsOpened.
            int adsOpened = getAdsLeftApp(context, adType) + 1;
            getSettings(context).edit().putInt(adType == AdType.Rewarded ? SETT_REWARDED_ADS_LEFT_APP_KEY : SETT_INTERSTITIAL_ADS_LEFT_APP_KEY, adsOpened).apply();

            A.setUserPropertyFlooredExponentially(adType == AdType.Rewarded ? "rw_ads_opened" : "itt_ads_opened", adsOpened);
            A.setUserProperty("country", A.getCountry());

			String androidId = D.getAndroidId(context);
			getAdvertisingId(context);

			int adsShown = getAdsShown(context, adType);
			int adsClicked = getAdsLeftApp(context, adType);
			boolean shownPreviously = adsShown > 1; // not 0 because current session counts

			sendAdEvent(adName, "left");
            if(adType == AdType.Rewarded) {
                // Duplicate in custom format
                A.sendAdEvent(adName + "_left_d", A.YN(shownPreviously) + "," +
                        "," +
                        getDeviceUniqueId(context), true, 1);

            } else {
                // A first-time exit, where at most this one ad is counted as shown, gets its own
                // event.
                if (!shownPreviously)
                    A.sendAdEvent("first_ad_opened", adName + ",left" +
                            ", s=" + adsShown, false, 1);

                A.sendAdEvent("itt_left_e", adName + "," +
                        androidId + "," +
                        A.getLocalDate() + "," +
                        A.getRegion() + "," +
                        adsClicked + "/" + adsShown, true, 1);

                // Duplicate in custom format
                A.sendAdEvent("itt_left_d", adName + "," +
                        A.YN(shownPreviously) + "," +
                        "," +
                        getDeviceUniqueId(context), true, 1);
            }
        }
        else {
            // Reads the stored click count of the last ad, not realClicks, for the user property;
            // this method never writes that key.
            int realPreviousClicks = getSettings(context).getInt(SETT_LAST_AD_CLICKS_KEY, 0);

            A.setUserPropertyFlooredExponentially(adType == AdType.Rewarded ? "rw_last_ad_clicks" : "itt_last_ad_clicks", realPreviousClicks);

            // More than five clicks on the same ad trigger the sameAdClicks event: 6 does, 5 does
            // not.
            if(realClicks > 5) {
                A.sendAdEvent("sameAdClicks", (adName + "," +
						getDeviceUniqueId(context)), false, 1);
            }
        }
    }

    /**
     * Four comma-separated values, the first from getAdvertisingId, which shows as the text null
     * when the lookup failed. Because that lookup blocks, this method is for worker threads only.
     */
    public static String getDeviceUniqueId(Context context) {
        return getAdvertisingId(context) + "," +
          D.getAndroidId(context) + "," +
          A.getRegion() + "," +
          A.getDevice();
    }


    static void sendAdEvent(String category, String action) {
        A.sendAdEvent(category, action, false, 1);
    }

    /**
     * Same call as sendAdEvent but with 0.01 instead of 1 as the last argument.
     */
    static void sendFrequentAdEvent(String category, String action) {
        A.sendAdEvent(category, action, false, 0.01f);
    }



    // Try with next fullScreenAdListener platform until no one left or an error occurs
    interface OnTryPlatformListener {
        /**
         * Called once per platform to try; the ad's finish must reach the given listener for the
         * fallback chain to continue.
         */
        void onTryPlatform(@NonNull Activity activity, @NonNull AdsPlatform adsPlatform, @NonNull ContextExtFullscreenAdListener fullscreenAdListener);
    }

    // Simple fullscreenAdListener setup which provides activity
    private static class ContextExtFullscreenAdListener extends FullscreenAd.ExtFullscreenAdListener {
        @NonNull Context context;

        ContextExtFullscreenAdListener(@NonNull Context context, @NonNull FullscreenAd.FullscreenAdListener fullscreenAdListener) {
            super(fullscreenAdListener);
            this.context = context;
        }

        @Override
        public void onInterstitialAdOpened() {
            // Once an ad has opened, the progress dialog is allowed to close.
            if(progressDialog!=null)
                progressDialog.setCanClose();
            super.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdLeftApplication(String adName, int clicks) {
            super.onInterstitialAdLeftApplication(adName, clicks);
        }

        @Override
        public void onInterstitialAdFinished(int adEventResultCode) {

            // The progress dialog may not have appeared yet
            dismissProgressDialogIfIsShowingOnly();
            super.onInterstitialAdFinished(adEventResultCode);
        }
    }

    //
    // Progress dialog
    //

    private static boolean _startProgressDialog(@NonNull final Activity activity, boolean showAppIcon) {
        try {
            // A non-null field means a dialog is still owned by an earlier request; only
            // _dismissProgressDialog clears it.
            if(progressDialog != null) {
                D.e("ERROR: Ad progress dialog already shown!!");
                Toast.makeText(activity, "Progress dialog already shown", Toast.LENGTH_LONG).show();
                return false;
            }

            if(activity.isFinishing()) {
            	return false;
			}

            boolean progressBarExpected = true;
            // The dialog's runnable dismisses without the showing check and clears the shared
            // field.
            progressDialog = new LoadingDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen, progressBarExpected,
                    showAppIcon,
                    new Runnable() {
                        public void run() {
                            _dismissProgressDialog(false);
                        }
                    });
            progressDialog.show();
			return true;

        } catch(Throwable e) {
        	A.sendDebugEvent("AdHelper._startProgressDialog() error",
					"e=" + D.getExceptionInfo(e));
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Used when an ad finishes: a dialog that exists but is not showing is left in place, and the
     * field is kept.
     */
    private static void dismissProgressDialogIfIsShowingOnly() {
        _dismissProgressDialog(true);
    }
    private static void _dismissProgressDialog(boolean dismissOnlyIfShowing) {
        final Dialog pd = progressDialog;
        // With dismissOnlyIfShowing false, any existing dialog is dismissed.
        if(pd != null && (!dismissOnlyIfShowing || pd.isShowing()) ) {
            try {
                pd.dismiss();
            } catch (Throwable e) {
                boolean ignore = false;
                if (e instanceof IllegalArgumentException) {
                    if (e.getMessage() != null && e.getMessage().contains("not attached to window manager")) {
                        ignore = true;// window already gone; not reported
                    }
                }
                if (!ignore)
                    A.sendDebugEvent("AdHelper._dismissProgressDialog() error",
							"e=" + D.getExceptionInfo(e));
                e.printStackTrace();
            }
            // The field is cleared even when dismiss threw, so a later _startProgressDialog can
            // create a new dialog.
            progressDialog = null;
        }
    }

}
