/*
 * Adapts the provider interface to Firebase Analytics and Crashlytics. init fetches both instances
 * and reports success only by whether the analytics instance is non-null. Events become a
 * one-entry Bundle whose names and value are sanitized by cut, and exceptions go to Crashlytics
 * whatever the fatal flag says. Activity start and stop keep the current activity that sendScreen
 * needs. init must run before send, sendScreen, setUserProperty or the exception methods, because
 * they use the fields it sets.
 */
package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvotec.debug.D;

class AFirebaseAnalytics implements AAnalytics
{
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseCrashlytics crashlytics;
    private Activity currentActivity;

    public AFirebaseAnalytics() {
        D.w();
    }

    @Override
    public void sendScreen(@NonNull String name) {
        // Screens are dropped while no activity is tracked, that is before reportActivityStart or
        // after reportActivityStop.
        if(currentActivity != null) mFirebaseAnalytics.setCurrentScreen(currentActivity, name, null);
    }

    @Override
    public void send(String eventName, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(cut(key, true), cut(value, false));
        mFirebaseAnalytics.logEvent(cut(eventName, true), bundle);
    }
    /**
     * Every disallowed character becomes an underscore before the length cut, so "ads warning-1"
     * as a name gives "ads_warning_1". A value such as "uAgL,m=yes" passes unchanged because ","
     * and "=" are allowed. A null str would throw.
     */
    private static String cut(String str, boolean isName) {
        final int max = isName ? 40 : 100;
        str = isName ? str.replaceAll("[^a-zA-Z0-9_]", "_")
                : str.replaceAll("[^a-zA-Z0-9_=,;./]", "_");
        if (str.length() > max) {
            str = str.substring(0, max);
        }
        return str;
    }

    @Override
    public void sendException(@NonNull Throwable t, boolean fatal) {
        crashlytics.recordException(t);
    }

    @Override
    public void sendCustomException(@NonNull Throwable t, boolean fatal) {
        crashlytics.recordException(t);
    }

    @Override
    public boolean init(@NonNull Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        crashlytics = FirebaseCrashlytics.getInstance();
        return (mFirebaseAnalytics != null);
    }

    @Override
    public void dispatchLocalHits() {
    }

    @Override
    public void reportActivityStart(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void reportActivityStop(@NonNull Activity activity) {
        currentActivity = null;
    }

    @Override
    public void setUserProperty(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    @Override
    public void enableAdvertisingIdCollection(boolean enable) {
    }
}
