package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Helpers telling which resource variants the device gets.
 */
public class ARH
	{
	/**
	 * @return the density bucket whose resources the device gets, e.g. "xhdpi"
	 */
	public static String getApkResolutionVersion(Context context)
		{
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if(dpi <= DisplayMetrics.DENSITY_LOW)
			return "ldpi";
		if(dpi <= DisplayMetrics.DENSITY_MEDIUM)
			return "mdpi";
		if(dpi <= DisplayMetrics.DENSITY_HIGH)
			return "hdpi";
		if(dpi <= DisplayMetrics.DENSITY_XHIGH)
			return "xhdpi";
		if(dpi <= DisplayMetrics.DENSITY_XXHIGH)
			return "xxhdpi";
		return "xxxhdpi";
		}

	/**
	 * @return the screen size bucket: small, normal, large, xlarge or undefined
	 */
	public static String getConfigurationScreenSizeName(Context context)
		{
		switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
			{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return "normal";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "undefined";
			}
		}
	}
