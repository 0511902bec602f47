/*
 * Describes one font by name, either as a device font created by family name or as an asset font
 * loaded by file path through the shared Typefaces cache. A typeface passed to the constructor is
 * kept for the normal style and returned without loading.
 */
package com.solvelin.appsupport.components.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvotec.helpers.Str;

/**
 * Class to store information about font. Stores filepath.
 */
public class FontInfo {
	protected AssetManager am;
	protected String name;
	protected String filepath;

	protected boolean isDeviceFont = false;
	protected Typeface typefaceNormal = null;

	public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull Typeface typefaceNormal, boolean isDeviceFont) {
		this.am = am;
		this.name = name;
		this.typefaceNormal = typefaceNormal;

		this.isDeviceFont = isDeviceFont;
	}

	public FontInfo(@NonNull AssetManager am, @NonNull String name, @NonNull String filepath) {
		this.am = am;
		this.name = name;
		this.filepath = filepath;

		// An empty filepath makes the font a device font, so lookups use the name instead.
		this.isDeviceFont = Str.isEmpty(filepath);
	}

	/**
	 * can return null
	 */
	@Nullable
	public Typeface tryGetTypeface() {
		return tryGetTypeface(Typeface.NORMAL);
	}

	@Nullable
	public Typeface tryGetTypeface(int style) {
		// The stored typeface is reused only for NORMAL; other styles are loaded again.
		if (style == Typeface.NORMAL && typefaceNormal != null)
			return typefaceNormal;

		Typeface tf = null;
		if (!isDeviceFont) {
			try {
				tf = Typefaces.get(am, filepath);
			} catch (RuntimeException e) { // ignore malformed assets/fonts errors
				e.printStackTrace();
			}
		} else {
			tf = Typeface.create(name, style);
		}
		return tf;
	}

	@NonNull
	public String getName() {
		return name;
	}

	public boolean isDeviceFont() {
		return isDeviceFont;
	}
}
