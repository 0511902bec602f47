package com.zalvotec.analytics;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Contract each provider fulfils for A, which passes every call on to all initialized providers.
 */
public interface AAnalytics {
    void sendScreen(@NonNull String name);
    void send(String eventName, String key, String value);
    void sendException(@NonNull Throwable t, boolean fatal);
    void sendCustomException(@NonNull Throwable t, boolean fatal);

    // Returns false if the provider can't be created
    boolean init(@NonNull Context context);
    // Lets providers keep track of the current activity
    void reportActivityStart(@NonNull Activity activity);
    void reportActivityStop(@NonNull Activity activity);
    void setUserProperty(String name, String value);
    /**
     * Reached through A.dispatch().
     */
    void dispatchLocalHits();
    void enableAdvertisingIdCollection(boolean enable);
}
