package com.solvelin.appsupport.adapter.item;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.solvelin.appsupport.R;

import java.util.ArrayList;

/**
 * One selectable theme: resourceId is the name of its style. The static tables list all themes in
 * the order of the theme arrays; AH.initializeThemeInfo fills them once.
 */
public class ThemeInfo {
	public static final ArrayList<ThemeInfo> themes = new ArrayList<>();
	public static String defaultThemeResourceId;
	public static CharSequence[] themesNames;
	public static String[] themesResourceIds;
	public static int[] themesColors;

	public String resourceId;
	public String name;

	public ThemeInfo(String resourceId, String name) {
		this.resourceId = resourceId;
		this.name = name;
	}

	/**
	 * Reads the names, style names and colours from the theme arrays, which must be of the same
	 * length.
	 */
	public static void updateThemesInfo(Context context) {
		Resources res = context.getResources();
		themesNames = res.getTextArray(R.array.themes_names);
		themesResourceIds = res.getStringArray(R.array.themes_resource_ids);
		TypedArray colors = res.obtainTypedArray(R.array.themes_colors);
		themesColors = new int[colors.length()];
		for (int i = 0; i < themesColors.length; i++)
			themesColors[i] = colors.getColor(i, 0);
		colors.recycle();

		themes.clear();
		for (int i = 0; i < themesResourceIds.length; i++)
			themes.add(new ThemeInfo(themesResourceIds[i], themesNames[i].toString()));
	}

	@Override
	public String toString() {
		return name;
	}
}
