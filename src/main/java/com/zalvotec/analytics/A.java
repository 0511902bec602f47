package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvotec.debug.D;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Static front end to the configured analytics providers.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class A {
    public static final boolean DEBUG = false;
    static final boolean SEND_SCREEN_EVENTS = false;
    public static Boolean ENABLE_ON_TEST_DEVICES = false;
    public static int ANR_TIMEOUT_MS = 5000;
    private static boolean ENABLE_ON_DEBUG_BUILD = false;
    private static @NonNull  Context context;
    public static ArrayList<String> providers;
    // Tri-state: null until contextStart() runs, which canNotTrack() logs as an error and treats
    // as off; false after initAnalytics() finds no provider.
    private static Boolean on = null;

    private static String lastScreenName = null;
    @Nullable
    private static String viewPrefix = "";
    @NonNull
    private static SortedMap<String, String> viewSuffixes = Collections.synchronizedSortedMap(new TreeMap<String, String>());

    // Stays null when tracking is off or no provider initialized; every sender except send()
    // checks for that.
    private static ArrayList<AAnalytics> analytics;

    public static Boolean isOn() {
        return on;
    }

    /** Activate the Analytics.
     * @param context The application context.
     * @param providers Provider names; only "FIREBASE_ANALYTICS" is supported.
     * @param enabled Enable analytics? (false will disable sending of events)
     */
    public static void contextStart(@NonNull Context context, ArrayList<String> providers, boolean enabled) {
        A.context       = context;
        A.providers     = providers;
        viewPrefix              = D.isDebugBuild ? "[TESTER] " : "";

        // Off unless enabled, and debug builds and test devices stay off unless their ENABLE_ flag
        // is set.
        on = enabled && (!D.isDebugBuild || (ENABLE_ON_DEBUG_BUILD)) && (!D.isTestDevice || (ENABLE_ON_TEST_DEVICES));
        // initAnalytics() may set on back to false when no provider initializes, so the message
        // below reflects the final state.
        if (!canNotTrack()) initAnalytics(context);
        D.e( on ? "<<< Analytics is enabled >>>" : "<<< Analytics is disabled >>>");

        // Resets the lifecycle suffix; activityPause() and activityStop() set it to " (paused)"
        // and " (stopped)".
        updateScreenSuffix("state", "");
    }

    /**
     * Forwards the start of an activity to all providers.
     * @param activity Instance of the Activity.
     */
    public static void activityStart(Activity activity) {
        if (canNotTrack()) return;
        if (analytics != null) {
            for (AAnalytics provider : analytics) provider.reportActivityStart(activity);
        }
    }

    /**
     * Forwards the stop of an activity to all providers.
     * @param activity Instance of the Activity.
     */
    public static void activityStop(Activity activity) {
        if (canNotTrack()) return;
        updateScreenSuffix("state", " (stopped)");
        if (analytics != null) {
            for (AAnalytics provider : analytics) provider.reportActivityStop(activity);
        }
    }

    public static void activityResume() {
        updateScreenSuffix("state", "");
    }

    public static void activityPause() {
        updateScreenSuffix("state", " (paused)");
    }

    public static void updateScreenPrefix(@Nullable String prefix) {
        viewPrefix = prefix;
        sendScreen(lastScreenName);
    }

    public static void updateScreenSuffix(@NonNull String key, @Nullable String suffix) {
        // Does nothing when the suffix is unchanged. A null suffix removes the key instead of
        // storing null, and for an absent key it already returns here.
        if (equals(suffix, viewSuffixes.get(key))) return;
        if (suffix != null) viewSuffixes.put(key, suffix);
        else viewSuffixes.remove(key);
        sendScreen(lastScreenName);
    }
    protected static void debugMap(Map<String, String> map) {
        D.i("---map.size()=" + map.size());
        D.printCallers(2);
        for (String key : map.keySet()) {
            D.i(key + "=" + map.get(key));
        }
        D.i("---");
    }
    /** Screen tracking is disabled. */
    public static void sendScreen(@Nullable String name) {}

    @Deprecated
    public static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Send event to all providers.
     * @param group Event group, e.g. "beh", "deb" or "ads".
     * @param action The name of the action which is tracked.
     * @param event_name Additional information.
     * @param useNameParam true: the event is named "<group>_<action>_<rate>p" and carries event_name;
     *                     false: the event is named after the group and carries "<rate>p_<action>_<event_name>".
     *                     The rate part is left out when the rate is 100% or more.
     * @param successRate 0: the event is sent only once; otherwise the fraction of calls that are sent.
     */
    @Deprecated
    public static void sendEvent(String group, String action, String event_name, boolean useNameParam, float successRate) {
        if (canNotTrack()) return;
        // Also the key of the once-only flag, so that flag covers group and action but not
        // event_name.
        String name = group + "_" + action;
        // Without providers nothing is sent, and a successRate of 0 stores no flag.
        if (analytics != null) {
            // only log once
            if (successRate == 0) {
                // The flag persists in the default SharedPreferences, so "once" holds per install
                // until app data is cleared.
                SharedPreferences settings = getSettings(context);
                final String sentKey = "analytics_sent_" + name;
                if (settings.contains(sentKey)) return;
                else settings.edit().putBoolean(sentKey, true).apply();
            }
            // only log <successRate> occurrences of events
            boolean sampled = successRate == 0 || successRate >= 1 || Math.random() <= successRate;
            if (sampled) {
                // e.g. 0.25 → 25.0; 0 → 0.0, so once-only events carry "0p".
                double pct = Math.round(successRate * 10000.0) / 100.0;  // percent with two decimals
                String nameAdd = "";
                String labelAdd = "";
                if (pct < 100.0) {
                    // e.g. 25.0 → "25p", 0.25 → "0.25p", 0.0 → "0p".
                    String rateTag = (pct >= 1.0 || pct == 0 ? Long.toString(Math.round(pct)) : Double.toString(pct)) + "p";
                    labelAdd = rateTag + "_";
                    nameAdd = "_" + rateTag;
                }
                // e.g. sendBehaviorEvent("On", "x", true, 0.25f) logs event "beh_On_25p" with
                // name="x"; with false it logs event "beh" with name="25p_On_x".
                if (useNameParam) {
                    group = name + nameAdd;
                } else {
                    event_name = labelAdd + action + "_" + event_name;
                }
                send(group, "name", event_name);
            }
        }
    }
    // Has no canNotTrack() or null check of its own; sendEvent() does both before calling it.
    public static void send(String eventName, String key, String value) {
        for (AAnalytics provider : analytics) {
            provider.send(eventName, key, value);
        }
    }
    /**
     * Send behavior event.
     * @param action The name of the action which is tracked. Example: "On".
     * @param event_name Additional information. Example: "uAgL,m=yes".
     */
    public static void sendBehaviorEvent(String action, String event_name) {
        // Rate 1 sends every call and adds no rate tag.
        sendBehaviorEvent(action, event_name, false, 1);
    }
    public static void sendBehaviorEvent(String action, String event_name, boolean useNameParam, float successRate) {
        sendEvent("beh", action, event_name, useNameParam, successRate);
    }

    /**
     * Send debug event.
     * @param action The name of the action which is tracked. Example: "On".
     * @param event_name Additional information. Example: "uAgL,m=yes".
     */
    public static void sendDebugEvent(String action, String event_name) {
        sendDebugEvent(action, event_name, false, 1);
    }
    public static void sendDebugEvent(String action, String event_name, boolean useNameParam, float successRate) {
        sendEvent("deb", action, event_name, useNameParam, successRate);
    }

    public static void sendAdWarningEvent(String event_name) {
        sendAdEvent("warning", event_name, false, 1);
    }
    public static void sendAdEvent(String action, String event_name, boolean useNameParam, float successRate) {
        sendEvent("ads", action, event_name, useNameParam, successRate);
    }

    @Deprecated
    public static void sendException(@NonNull Throwable t, boolean fatal) {
        if (canNotTrack()) return;
        if (analytics != null) {
            for (AAnalytics provider : analytics) provider.sendException(t, fatal);
        }
        if (D.isDebugBuild) dispatch();  // dispatch to be sure crash is reported
    }

    public static void sendCustomException(@NonNull Throwable t, boolean fatal) {
        if (canNotTrack()) return;
        if (analytics != null) {
            for (AAnalytics provider : analytics) provider.sendCustomException(t, fatal);
        }
        if (D.isDebugBuild) dispatch();  // dispatch to be sure crash is reported
    }
    protected static void initAnalytics(Context context) {
        // Runs once; later calls keep the first provider list.
        if (analytics != null) return;

        analytics = new ArrayList<>();
        for (String name : providers) {
            final AAnalytics provider;
            switch(name) {
                case "FIREBASE_ANALYTICS": provider = new AFirebaseAnalytics(); break;
                // An unknown name throws an Error out of contextStart(); only "FIREBASE_ANALYTICS"
                // is accepted.
                default: throw new Error("Invalid provider=" + name);
            }
            // A provider whose init fails is skipped, and the rest still load.
            if (!provider.init(context)) {
                D.e("Analytics from provider=" + name + " disabled (Play Services not installed on device?)");
                continue;
            }
            provider.enableAdvertisingIdCollection(true);
            analytics.add(provider);
        }

        // With no provider left, tracking is switched off and the list is dropped, so
        // canNotTrack() returns true from here on.
        if (analytics.size() == 0) {
            D.e("No Analytics provider. Disabled.");
            on = false;
            analytics = null;
        }
    }

    public static void dispatch() {
        if (canNotTrack()) return;
        if (analytics != null) {
            for (AAnalytics provider : analytics) provider.dispatchLocalHits();
        }
    }

    /** @return true if contextStart() was not called or analytics is off */
    public static boolean canNotTrack() {
        // null means contextStart() was never called; this is logged and treated as off.
        if(on == null) {
            D.e("Analytics ERROR: activate() was not called!");
            D.printCallers();
            return true;
        }
        return !on;
    }
    /** Get a rounded value range [min..max) containing val, e.g. 1700 → [1600..1800).
     * @param val value to round
     * @return the range as text
     */
    public static String getHumanReadableRange(long val) {
        // val <= 0 keeps these defaults and gives "[0..1)".
        long max = 1;
        long min = 0;
        if (val > 0) {
            long val10 = 10;
            while(val10 * 10 <= val) val10 *= 10;  // largest power of ten <= val, at least 10
            long valLeadingDigit = val / val10;
            // The step is 1, 2 or 5 tenths of val10, chosen by the leading digit. e.g. 1700: val10
            // 1000, digit 1, step 200, range [1600..1800). For small values, 7 → [7..8) and 35 →
            // [35..40).
            long step = (valLeadingDigit < 1 ? 1 : valLeadingDigit < 2 ? 2 : valLeadingDigit < 5 ? 5 : 10) * val10 / 10;
            min = (int) (val / step) * step;
            max = step + min;
        }
        return "[" + min + ".." + max + ")";
    }
    private static boolean equals(@Nullable Object o1, @Nullable Object o2) {
        // Null-safe; two nulls count as equal.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
    public static void sendErrorDebugEvent(String action, String method, Throwable t) {
        sendErrorDebugEvent(action, method, t, null);
    }
    /**
     * @param extraInfo Additional information.
     */
    public static void sendErrorDebugEvent(String action, String method, Throwable t, String extraInfo) {
        // A null message is concatenated as the text "null".
        A.sendDebugEvent(
                action + "." + method + "() error",
                t.getMessage() + (extraInfo != null ? ", " + extraInfo : ""));
    }
    /** Sets a numeric property floored to a power of 2, so that values are aggregated.
     * For example:<br>
     * val                 → effective<br>
     * 30522               → 16384
     * 16384               → 16384
     * @param name propname
     * @param val value */
    public static void setUserPropertyFlooredExponentially(String name, double val) {
        // e.g. 30522: log2 ≈ 14.9, floored to 14, giving 2^14 = 16384. Values below 1, including 0
        // and negatives, come out as 0.
        setUserProperty(name, getBase2ExponentialInt(val));
    }

    public static void setUserProperty(String name, Object value) {
        if (canNotTrack()) return;
        if (analytics == null) return;
        for (AAnalytics provider : analytics) {
            // String.valueOf turns a null value into "null".
            provider.setUserProperty(name, String.valueOf(value));
        }
    }
    /**
     * @param d number to calculate
     * @return The closest power of 2 not above d, as int.
     */
    static int getBase2ExponentialInt(double d) {
        return (int) getExponentialFloor(d, 2);
    }
    /**
     * Truncate d exponentially.
     * @param d double to truncate
     * @param base exponentially base
     * @return Base exponential part.
     */
    static double getExponentialFloor(double d, double base) {
        double nth = getExponent(d, base);            // range is: base^n ≤ d < base^(n+1)
        double truncated = Math.pow(base, Math.floor(nth));  // respectively:   n ≤ nth < n+1
        return (truncated);
    }
    /**
     * Get the logarithm of nth to the given base.
     * @param nth number to calculate
     * @param base base
     * @return The exponent n with base^n = nth.
     */
    static double getExponent(double nth, double base) {
        // base must be positive and not 1, since log(1) is 0. d <= 0 yields -Infinity or NaN.
        return Math.log(nth) / Math.log(base);
    }
    public static String getLocalDate() {
        Date now = GregorianCalendar.getInstance().getTime();
        // Locale.ENGLISH keeps ASCII digits on every device, and the pattern has no spaces or
        // colons. A new formatter is made per call because SimpleDateFormat holds mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.ENGLISH);
        return sdf.format(now);
    }
    
    // --------------------------------------------------
    // common device info

    @NonNull
    public static String getDevice() {
        return getDevice(",");
    }
    
    @NonNull
    public static String getDevice(String separator) {
        String model     = sp(Build.MODEL);
        String product = sp(Build.PRODUCT);
        String device = sp(Build.DEVICE);
        String manufacturer = sp(Build.MANUFACTURER);
        String brand = sp(Build.BRAND);

        // device is dropped when it equals or prefixes product; when it extends product only its
        // tail is kept, e.g. product "Abc", device "Abcx" → "Abc/~x".
        String productS = product + (device.equals(product) || product.startsWith(device) ? "" : "/" + ((device.startsWith(product)) ? "~" + device.substring(product.length()) : device));
        String brandS = manufacturer + (brand.equals(manufacturer) ? "" : "/" + brand);
        // productS is left out when identical to the model, e.g. model and product "Abc", with
        // brand equal to manufacturer "Xyz" → "Abc,Xyz".
        return model + (!productS.equals(model) ? separator + productS : "") + separator + brandS;
    }

    @NonNull
    public static String getRegion() {
        Locale locale = Locale.getDefault();
        // No separator, e.g. "en" + "US" → "enUS"; only the language when the country is empty.
        return locale.getLanguage() + locale.getCountry();
    }

    @NonNull
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @NonNull
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
    @NonNull
    public static String YN(boolean val) {
        return val ? "Y" : "N";
    }
    @NonNull
    public static String yn(boolean val) {
        return val ? "y" : "n";
    }
    @NonNull
    public static String getOs() {
        // char + String concatenates, e.g. API 33 → "A33".
        return 'A' + String.valueOf(Build.VERSION.SDK_INT);
    }

    @NonNull
    public static String sp(String s) {
        // capitalized, underscores replaced by spaces
        return capitalize(s).replace("_", " ");
    }
    
    @NonNull
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) return "";
        // Lowercases everything before raising the first character, unlike EM.capitalize().
        String lc = s.toLowerCase().trim();
        char first = lc.charAt(0);
        if (Character.isUpperCase(first)) return lc;
        return Character.toUpperCase(first) + lc.substring(1);
    }

    /** First len characters of the text of obj. */
    public static String c(Object obj, int len) {
        // len must not exceed the text length or substring throws; a null obj throws too.
        return obj.toString().substring(0, len);
    }
}
