package com.solvelin.appsupport.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solvelin.appsupport.adapter.item.ThemeInfo;

/**
 * Spinner rows of the app's themes (ThemeInfo.themes), by name.
 */
public class ThemesAdapter extends ArrayAdapter<ThemeInfo> {

	/**
	 * @param currentTheme the theme in use; the caller selects its row
	 */
	public ThemesAdapter(Context context, String currentTheme) {
		super(context, android.R.layout.simple_spinner_item, ThemeInfo.themes);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
