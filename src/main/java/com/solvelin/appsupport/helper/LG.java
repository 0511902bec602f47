package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.TranslationActivity;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.adapter.item.TranslationItem;
import com.solvelin.appsupport.dialogs.DialogChooseLocale;
import com.solvelin.appsupport.dialogs.DialogConfirm;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable1;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Languages and the user's own translations. The translatable strings are those whose entry name
 * starts with "t_"; a translation is kept in the settings under
 * getTranslationPreferenceKeyFromResourceName, where BaseResources finds it.
 */
public class LG {

	public static final String DEFAULT_LANGUAGE = "en";
	/** Setting: the codes added through addLanguage, which Languages lists too */
	public static final String SETT_ADDED_LANGUAGES = "added_languages";

	/**
	 * The translation server's address, ending in '/'. The system property translation_server_url
	 * points runs and tests at another one, such as the stand-in in stubs/translationserver.
	 */
	public static String getTranslationServerUrl() {
		return System.getProperty("translation_server_url", "https://translations.example/android/services/api/translations/");
	}

	/**
	 * Every translatable string with its packaged English text; withTranslations also gives each
	 * the user's translation into the current language (else foreignString stays null).
	 */
	public static ArrayList<TranslationItem> getEnglishTranslatableStrings(Context context, boolean withTranslations) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(new Locale(DEFAULT_LANGUAGE));
		Resources english = context.createConfigurationContext(config).getResources();
		String langCode = BaseApplication.getCurrentLanguage(context);
		SharedPreferences settings = AH.getSettings(context);

		ArrayList<TranslationItem> items = new ArrayList<>();
		for (Field field : R.string.class.getFields()) {
			String name = field.getName();
			if (!name.startsWith("t_"))
				continue;
			try {
				int id = field.getInt(null);
				String foreign = withTranslations ? settings.getString(getTranslationPreferenceKeyFromResourceName(langCode, name), null) : null;
				items.add(new TranslationItem(name, english.getString(id), foreign, id));
			} catch (IllegalAccessException e) {
				throw new Error(e);
			}
		}
		return items;
	}

	/**
	 * A regional code ("pt_BR") keys its language ("pt"), which is what BaseResources reads.
	 */
	public static String getTranslationPreferenceKeyFromResourceName(String langCode, String resEntryName) {
		return "translation_" + langCode.split("_")[0] + "_" + resEntryName;
	}

	/**
	 * Translates the current language after the user accepts the terms. English can't be
	 * translated: the user first chooses another language.
	 */
	public static void showTranslationActivityWithTerms(final BaseActivity activity) {
		if (BaseApplication.getCurrentLanguage(activity).equals(DEFAULT_LANGUAGE)) {
			addLanguage(activity);
			return;
		}
		DialogConfirm.show(activity, activity.getString(R.string.t_Translation_terms_title), activity.getString(R.string.t_Translation_terms),
				activity.getString(R.string.t_Accept), activity.getString(R.string.t_Cancel), new Runnable1<Boolean>() {
					@Override
					public void run(Boolean accepted) {
						if (accepted)
							activity.startActivity(new Intent(activity, TranslationActivity.class));
					}
				});
	}

	/**
	 * The chosen language or region is added to the app's languages and becomes the current one,
	 * and its translation opens.
	 */
	public static void addLanguage(final BaseActivity activity) {
		DialogChooseLocale.show(activity, activity.getString(R.string.t_settings_add_language_title), new Function1<Boolean, LanguageItem>() {
			@Override
			public Boolean run(LanguageItem language) {
				// null when cancelled
				if (language != null) {
					Set<String> added = new HashSet<>(AH.getSettings(activity).getStringSet(SETT_ADDED_LANGUAGES, new HashSet<String>()));
					added.add(language.code);
					AH.setSetting(activity, SETT_ADDED_LANGUAGES, added);
					activity.app.setLanguageAndUpdateContext(language.code);
					showTranslationActivityWithTerms(activity);
				}
				return true;
			}
		});
	}
}
