package com.solvelin.appsupport.adapter;

import android.content.Context;

import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.adapter.item.LanguageItem;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.LG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's locale languages and the languages or regions added through LG.addLanguage, as
 * entries of the settings' language list: English names as titles,
 * the languages' own names as subtitles, the codes as values.
 */
public class Languages {

	final ArrayList<LanguageItem> items = new ArrayList<>();

	public Languages(BaseApplication<?> app) {
		for (BaseApplication.LocaleLanguage localeLanguage : app.availableLocaleLanguages.values())
			items.add(new LanguageItem(localeLanguage.generalLocale));
		for (String code : AH.getSettings(app).getStringSet(LG.SETT_ADDED_LANGUAGES, Collections.<String>emptySet()))
			if (!app.availableLocaleLanguages.containsKey(code))
				items.add(new LanguageItem(BaseApplication.getLocale(code)));
		Collections.sort(items, new Comparator<LanguageItem>() {
			public int compare(LanguageItem first, LanguageItem second) {
				return first.title.compareTo(second.title);
			}
		});
	}

	/**
	 * The current language's own name, or its code when it is not among the languages.
	 */
	public String getCurrentLanguageSubtitle(Context context) {
		String code = BaseApplication.getCurrentLanguage(context);
		for (LanguageItem item : items)
			if (item.code.equals(code))
				return item.subtitle;
		return code;
	}

	public CharSequence[] getLanguagesTitles() {
		CharSequence[] res = new CharSequence[items.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = items.get(i).title;
		return res;
	}

	public CharSequence[] getLanguagesSubtitles() {
		CharSequence[] res = new CharSequence[items.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = items.get(i).subtitle;
		return res;
	}

	public CharSequence[] getLanguagesCodes() {
		CharSequence[] res = new CharSequence[items.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = items.get(i).code;
		return res;
	}
}
