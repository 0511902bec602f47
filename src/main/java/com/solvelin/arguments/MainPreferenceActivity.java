/*
 * Settings activity that MainActivity names as its preference class; its onCreatePreferences hook
 * is empty and adds no preferences.
 */
package com.solvelin.arguments;

import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;

import com.solvelin.appsupport.activity.PreferenceBaseActivity;

public class MainPreferenceActivity extends PreferenceBaseActivity {
    @Override
    public void onCreatePreferences(PreferenceFragmentCompat prefsCompatFragment, SharedPreferences prefs) { }
}
