package com.solvelin.appsupport.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseApplicationState;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.AdManager;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.solvelin.appsupport.runnables.Function1;
import com.javax.genericclasses.GenericClasses;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the settings that every screen reads (theme, language, ads), starts debug logging,
 * analytics and billing, and keeps the application state S in a file.
 */
public class BaseApplication<S extends BaseApplicationState> extends Application {
	static final String SETT_LANGUAGE = "sett_language";
	private static final String SETT_PP_CONSENT = "privacy_policy_consent";
	private static final String SETT_NEXT_PERSIST_UNIQUE_ID = "next_persist_unique_id";

	public String settTheme;
	public int settThemeResid;
	/** Language code as Locale.toString() gives it: "en", "pt_BR" */
	public String settLanguage;
	public boolean settShowAds;
	public boolean settInAppPurchases;

	/** Every language of the device's locales, by language code, with its regional locales */
	public final HashMap<String, LocaleLanguage> availableLocaleLanguages = new HashMap<>();

	private S state;

	public static class LocaleLanguage {
		public Locale generalLocale;
		public ArrayList<Locale> countriesLocales = new ArrayList<>();

		LocaleLanguage(Locale generalLocale) {
			this.generalLocale = generalLocale;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		D.activate(this);
		A.contextStart(this, new ArrayList<>(Collections.singletonList("FIREBASE_ANALYTICS")), true);

		AH.initializeThemeInfo(this, new Function1<String, Context>() {
			@Override
			public String run(Context context) {
				return null; // R.string.default_theme
			}
		});
		loadSettings();
		if (getSettings().contains(SETT_LANGUAGE))
			applyLanguage(settLanguage);

		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.getLanguage().length() == 0 || locale.getVariant().length() > 0 || locale.getScript().length() > 0)
				continue;
			LocaleLanguage localeLanguage = availableLocaleLanguages.get(locale.getLanguage());
			if (localeLanguage == null) {
				localeLanguage = new LocaleLanguage(new Locale(locale.getLanguage()));
				availableLocaleLanguages.put(locale.getLanguage(), localeLanguage);
			}
			if (locale.getCountry().length() > 0)
				localeLanguage.countriesLocales.add(locale);
		}

		if (settInAppPurchases)
			InAppBillingHelper.startSetup(this);
	}

	/**
	 * (Re)reads the settings fields; the theme is validated against the theme tables.
	 */
	public void loadSettings() {
		SharedPreferences settings = getSettings();
		settTheme = AH.getTheme(this, settings);
		settThemeResid = AH.getThemeResId(this, settTheme);
		settLanguage = getCurrentLanguage(this);
		settShowAds = AdManager.initialiseShowAds(this, this);
		settInAppPurchases = "true".equals(getString(R.string.in_app_purchases));
	}

	SharedPreferences getSettings() {
		return AH.getSettings(this);
	}

	/**
	 * The language chosen in the settings, else the device's language.
	 */
	public static String getCurrentLanguage(Context context) {
		return AH.getSettings(context).getString(SETT_LANGUAGE, Locale.getDefault().getLanguage());
	}

	/**
	 * Switches the resources of this context to the language of code ("pt" or "pt_BR").
	 */
	public static void setContextLanguage(Context context, String code) {
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(getLocale(code));
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public void setLanguageAndUpdateContext(String code) {
		AH.setSetting(this, SETT_LANGUAGE, code);
		settLanguage = code;
		applyLanguage(code);
	}

	private void applyLanguage(String code) {
		Locale.setDefault(getLocale(code));
		setContextLanguage(this, code);
	}

	@NonNull
	public static Locale getLocale(String code) {
		String[] parts = code.split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
	}

	/** The app shows ads when it names any ad platform */
	public boolean appHasAds() {
		return getResources().getStringArray(R.array.ads_platforms).length > 0;
	}

	/** The first ad platform (admob) also serves the rewarded "no ads" time */
	public boolean appHasRewardedAds() {
		return appHasAds();
	}

	public void updatePPConsent(boolean consent) {
		AH.setSetting(this, SETT_PP_CONSENT, consent);
	}

	/**
	 * Setting that holds the versionCode whose start screen the user accepted.
	 */
	public String getWhatsNewPrefKey() {
		return "whats_new_accepted_version";
	}

	/**
	 * Loads the state from its file the first time, or makes a new S. A file that can't be read
	 * throws every time, until it is deleted.
	 */
	@NonNull
	public S getState() {
		if (state == null) {
			File stateFile = getStateFile();
			if (stateFile.exists())
				state = BaseApplicationState.readStateFromFile(stateFile);
			else
				state = newState();
		}
		return state;
	}

	private S newState() {
		try {
			// Index 0 is S, which must have a public no-arg constructor.
			return (S) GenericClasses.resolveRawArguments(BaseApplication.class, this)[0].newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@NonNull
	public File getStateFile() {
		return new File(getFilesDir(), "app_state.obj");
	}

	@NonNull
	public File getPersistDir() {
		return new File(getFilesDir(), "persist");
	}

	/**
	 * The counter is kept in the settings, so ids never repeat those of files left from earlier
	 * runs.
	 */
	public synchronized int getNextPersistUniqueId() {
		SharedPreferences settings = getSettings();
		int id = settings.getInt(SETT_NEXT_PERSIST_UNIQUE_ID, 1);
		settings.edit().putInt(SETT_NEXT_PERSIST_UNIQUE_ID, id + 1).commit();
		return id;
	}
}
