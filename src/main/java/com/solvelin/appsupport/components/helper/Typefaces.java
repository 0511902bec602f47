/*
 * Loads typefaces from absolute file paths or from the app's assets and caches them by the name
 * given. Both methods are synchronized on the class, so the shared Hashtable is checked and filled
 * as one step.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

/**
 * Cached font loading from disk or assets => wrapper for {@link Typeface#createFromFile}
 */
public class Typefaces {

	private static final Hashtable<String, Typeface> cache = new Hashtable<>();

	public static synchronized Typeface get(Context context, String name) {
		return get(context.getAssets(), name);
	}

	public static synchronized Typeface get(AssetManager assetManager, String name) {
		if (!cache.containsKey(name)) {
			Typeface typeface = null;
			if (new File(name).isAbsolute()) {
				typeface = Typeface.createFromFile(name);
			} else {
				String assetPath = name;
				// Relative names are mapped into the fonts folder with a default extension:
				// "Roboto" becomes "fonts/Roboto.ttf", and "a.OTF" becomes "fonts/a.OTF".
				if (!assetPath.startsWith("fonts/"))
					assetPath = "fonts/" + assetPath;
				if (!assetPath.matches("(?i).*\\.(otf|ttf)"))
					assetPath += ".ttf";
				typeface = Typeface.createFromAsset(assetManager, assetPath);
			}
			// Keyed by the name as passed, so "Roboto" and "fonts/Roboto.ttf" are cached as
			// separate entries.
			cache.put(name, typeface);
		}
		return cache.get(name);
	}
}
