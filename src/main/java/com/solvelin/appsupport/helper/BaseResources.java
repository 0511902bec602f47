/*
 * Wraps an app's Resources so text lookups first check the default shared preferences for a
 * translation keyed by the current language and the resource entry name, falling back to the
 * packaged text. The wrapped instance supplies that language and also receives configuration
 * updates, and getString failures are rethrown as an Error naming the resource, language and
 * format arguments.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Resources that prefer translations stored in the default shared preferences.
 */
public class BaseResources extends Resources {

    /**
     * Wrapped resources; the locale of their configuration picks the translation language in
     * getText.
     */
    public Resources mSuperResources;
    protected Context mContext;


    public BaseResources(AssetManager superAssetManager, Resources impl, Context context) {
        super(superAssetManager, impl.getDisplayMetrics(), impl.getConfiguration());
        mSuperResources = impl;
        mContext = context;
    }


    /**
     * When the context's resources are a BaseResources, the preference override is skipped, so
     * callers get the packaged text.
     */
    public static String getAppTranslatedString(Context context, int resId) {
        Resources res = context.getResources();
        return res instanceof BaseResources
                ? ((BaseResources) res).getText(resId, true).toString()
                : res.getString(resId);
    }


    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return getText(id, false);
    }

    public CharSequence getText(int id, boolean ignoreOverride) throws NotFoundException {
        if (ignoreOverride)
            return super.getText(id);

        // The preference key comes from LG, built from the language code and the entry name; when
        // no value is stored under it, getString returns null and the packaged text is used.
        String name = getResourceEntryName(id);
        String translation = PreferenceManager.getDefaultSharedPreferences(mContext).getString(LG.getTranslationPreferenceKeyFromResourceName(mSuperResources.getConfiguration().locale.getLanguage(), name), null);
        return translation == null ? super.getText(id) : translation;
    }

    @Override
	public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
		super.updateConfiguration(config, metrics);
        // The superclass constructor can call this method before mSuperResources is assigned, so
        // the null check keeps construction from failing.
        if (mSuperResources != null)
    		mSuperResources.updateConfiguration(config, metrics);
	}

    /**
     * Throws error containing requested resource name, language code and format arguments.
     */
    @NonNull
    @Override
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        try { return super.getString(id, formatArgs); }
        catch (Throwable t) {
            String resName = AH.getResourceEntryName(mContext, id);
            String langCode = getConfiguration().locale.getLanguage();
            String formatArgsStr = AH.join(formatArgs, ",");
            throw new Error("Error translating resName=" + resName + ", langCode=" + langCode + ", args=" + formatArgsStr, t);
        }
    }
}
