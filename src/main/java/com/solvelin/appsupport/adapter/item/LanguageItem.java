package com.solvelin.appsupport.adapter.item;

import java.util.Locale;

/**
 * A language or region offered by DialogChooseLocale. code is the locale's string ("pt", "pt_BR"),
 * or null for a placeholder row.
 */
public class LanguageItem {
	public String code;
	public String title;
	public String subtitle;
	public boolean selected;
	public int sortPriority;

	public LanguageItem(String code, String title, String subtitle, boolean selected, int sortPriority) {
		this.code = code;
		this.title = title;
		this.subtitle = subtitle;
		this.selected = selected;
		this.sortPriority = sortPriority;
	}

	/**
	 * Titled in English, with the locale's own name as subtitle.
	 */
	public LanguageItem(Locale locale) {
		this(locale.toString(), locale.getDisplayName(Locale.ENGLISH), locale.getDisplayName(locale), false, 0);
	}

	@Override
	public String toString() {
		return title + " (" + code + ")";
	}
}
