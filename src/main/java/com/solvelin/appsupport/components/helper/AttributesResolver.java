/*
 * Static helpers that read values from Android themes and attribute sets. Single lookups ask the
 * theme for a one-element attribute array, read index 0 and recycle the array. The
 * resolveAttribute lookups throw Error when an attribute is unset, and the TypedArray getters
 * return a default. The FromIndex variants follow a chain of attributes, where each step's
 * resource id names the style searched by the next step. The TypedValue getters follow references
 * and return null where a value cannot be read.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

public class AttributesResolver {

	/**
	 * Throws when the attribute is missing or holds a plain value instead of a resource id, which
	 * getResourceId reports as 0.
	 */
	public static int getThemeResId(Context context, Resources.Theme theme, int attrId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});

		int resId = a.getResourceId(0, 0);
		a.recycle();
		if (resId == 0)
			throw new Error("Attribute with id " + attrId + " [0x" + Integer.toHexString(attrId) + "] not set or is not a resourceId (search in android.R.attr; or R.attr;)");

		return resId;
	}

	public static int getThemeColor(Context context, Resources.Theme theme, int attrId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});

		// An unset attribute yields 0, which as a color is fully transparent black.
		int clr = a.getColor(0, 0);

		a.recycle();
		return clr;
	}

	public static TypedValue getThemeTypedValue(Context context, Resources.Theme theme, int attrId) {
		TypedValue tv = new TypedValue();
		if (!theme.resolveAttribute(attrId, tv, true)) {
			// Logs the theme's contents before failing, to help find which attribute is missing.
			theme.dump(1, "TAG", "###");
			throw new Error("Attribute with id " + attrId + " [0x" + AH.padLeft(Integer.toHexString(attrId), 8, "0") + "] not set (search in android.R.attr; or R.attr;)");
		}
		return tv;
	}

	public static ColorStateList getThemeColorStateList(Context context, Resources.Theme theme, int attrId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});

		ColorStateList colorStates = a.getColorStateList(0);

		a.recycle();
		return colorStates;
	}

	public static float getThemeDimension(Context context, Resources.Theme theme, int attrId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});

		// An unset dimension yields 0, converted to pixels by getDimension for set values.
		float dim = a.getDimension(0, 0);

		a.recycle();
		return dim;
	}

	public static float getThemeFloat(Context context, Resources.Theme theme, int attrId) {
		TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});

		float flt = a.getFloat(0, 0);

		a.recycle();
		return flt;
	}

	public static String getThemeText(Context context, Resources.Theme theme, int attrId) {
		TypedValue value = new TypedValue();
		if (!theme.resolveAttribute(attrId, value, true)) {
			theme.dump(1, "TAG", "###");
			throw new Error("Attribute with id " + attrId + "=" + context.getResources().getResourceName(attrId) + " [0x" + AH.padLeft(Integer.toHexString(attrId), 8, "0") + "] not set (search in android.R.attr; or R.attr;)");
		} else
			return value.string.toString();
	}

	/**
	 * Returns -1 when the attribute set gives no resource for attrId.
	 */
	public static int getTextResId(Context context, AttributeSet attrs, int attrId) {
		TypedValue typedValue = new TypedValue();
		int attr = android.R.attr.text;
		context.getTheme().resolveAttribute(attr, typedValue, true);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
		int resourceId = a.getResourceId(0, -1);
		a.recycle();
		return resourceId;
	}

	public static void setActualText(Context context, AttributeSet attrs, TextView textView) {
		// Captured first so the text already on the view is kept when the XML text is not a
		// resource.
		String defaultText = textView.getText().toString();
		int resourceId = getTextResId(context, attrs, android.R.attr.text);
		if (resourceId != -1)
			textView.setText(resourceId);
		else
			textView.setText(defaultText);
	}

	/**
	 * Resolves a chain of attributes through nested styles. With ids {a, b} and index 0, a is
	 * looked up in themeId to get style S, then b is looked up in S. Only the last id is read as
	 * the wanted kind, and each earlier id must point to a resource or getThemeResId throws.
	 */
	public static int getThemeResIdFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeResIdFromIndex(context,
					getThemeResId(context, AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeResId(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static int getThemeColorFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeColorFromIndex(context,
					getThemeResId(context, AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeColor(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static ColorStateList getThemeColorStateListFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeColorStateListFromIndex(context,
					getThemeResId(context,
							AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeColorStateList(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static float getThemeDimensionFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeDimensionFromIndex(context,
					getThemeResId(context,
							AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeDimension(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static float getThemeFloatFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeFloatFromIndex(context,
					getThemeResId(context,
							AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeFloat(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static String getThemeTextFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeTextFromIndex(context,
					getThemeResId(context,
							AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeText(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static TypedValue getThemeTypedValueFromIndex(Context context, int themeId, int[] ids, int index) {
		if (index < ids.length - 1)
			return getThemeTypedValueFromIndex(context,
					getThemeResId(context,
							AH.getTheme(context, themeId), ids[index]),
					ids, index + 1);
		else
			return getThemeTypedValue(context,
					AH.getTheme(context, themeId),
					ids[index]);
	}

	public static String getString(Context context, Resources.Theme theme, int attr) {
		final TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		try {
			return getString(context, a, 0);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Returns null when the value cannot be read or is not a string.
	 */
	public static String getString(Context context, TypedArray a, int index) {
		TypedValue value = getTypedValue(context, a, index);
		if (value != null && value.string != null)
			return value.string.toString();
		return null;
	}

	public static Integer getInt(Context context, Resources.Theme theme, int attr) {
		final TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
		try {
			return getInt(context, a, 0);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Returns the raw data word of the resolved value, which is not converted by type; null when
	 * the value cannot be read.
	 */
	public static Integer getInt(Context context, TypedArray a, int index) {
		TypedValue value = getTypedValue(context, a, index);
		if (value != null)
			return value.data;
		return null;
	}

	public static TypedValue getTypedValue(Context context, TypedArray a, int index) {
		// An empty array has no index to read, so null is returned instead of calling getValue.
		if (a.length() == 0) {
			return null;
		}
		final TypedValue value = new TypedValue();
		// some vendor devices throw while reading the value
		try {
			a.getValue(index, value);
			return resolve(context.getTheme(), value);
		} catch (Throwable e) {
			D.w("a.length()=" + a.length());
			D.w("index=" + index);
			D.w("this is vendor device error in android.content.res.StringBlock.nativeGetString(): e.getMessage()=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Rewrites value in place, following each reference through the theme until a non-reference
	 * value is left; null if a step cannot be resolved.
	 */
	public static TypedValue resolve(Resources.Theme theme, TypedValue value) {
		while (value.type == TypedValue.TYPE_REFERENCE) {
			if (!theme.resolveAttribute(value.resourceId, value, true))
				return null;
		}
		return value;
	}

	/**
	 * Resolves the color for the given attribute.
	 */
	public static int resolveAttrColor(Context context, int attr) {
		if (context == null) {
			throw new java.lang.IllegalArgumentException("invalid context=" + context);
		}
		int result = 0;

		// An attr of 0 skips the lookup and returns 0.
		if (attr != 0) {
			TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
			result = ta.getColor(0, 0);
			ta.recycle();
		}

		return result;
	}

	/**
	 * Resolves the resourceId for the entry at the given attribute-resourceId.
	 * 
	 * @return returns the matching resourceId of 0, if not possible to resolve.
	 */
	public static int resolveAttrResourceId(Context context, int attrId) {
		// Follows attribute references until a drawable id is reached. Each attr is resolved
		// through the context theme; an unset attr returns 0, and an id of any other type throws
		// IllegalArgumentException.
		int resourceId = attrId;
		Resources res = null;
		String type;

		// if a resource is already of type drawable, we can directly return
		do {
			res = context.getResources();
			type = res.getResourceTypeName(resourceId);
			if (("drawable".equals(type))) {
				// resourceId is already set correctly and resolved...
				break;
			}
			if ("attr".equals(type)) {
				TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{resourceId});
				resourceId = ta.getResourceId(0, 0);
				ta.recycle();
				if (resourceId == 0) {
					return 0;
				}
			}
			else {
				throw new IllegalArgumentException("Resouce-id given must be of type drawable or attribute");
			}

		} while (true);

		return resourceId;
	}
}
