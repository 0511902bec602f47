/*
 * Static Android helpers shared by the app: view layout and dp/sp/px conversion, theme lookup,
 * settings persistence, thread hopping, storage access and string and debug formatting. The theme
 * path needs initializeThemeInfo first, which fills ThemeInfo's shared static list and default
 * key; setTheme then reads the stored key through getTheme, checks it with validateTheme and
 * getThemeInfo, and applies the matching style, while calling these lookups before that setup
 * throws an Error. Storage access tries persisted tree permissions first and falls back to the
 * system folder picker, whose result comes back through a serializable request callback. Several
 * methods reach LayoutInflater's private fields by reflection to wrap or replace its view factory.
 */
package com.solvelin.appsupport.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.system.Os;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.solvelin.SelfAdView;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.dialogs.DialogPrompt;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Function3;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.appsupport.runnables.Runnable2;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;
import com.solvelin.helpers.AMH;
import com.zalvotec.analytics.A;
import com.zalvotec.analytics.EM;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("SameParameterValue")
public class AH
	{
	public static final String CONTENT_URI_PREFIX = "content://";
	public static final String FILE_URI_PREFIX = "file://";
	public static final String SETT_SAVE_PATH_KEY = "sett_save_path";


	/**
	 * Delegates entirely to SelfAdView.isAppInstalled.
	 */
	public static boolean isAppInstalled(Context context, String packageName)
		{
		return SelfAdView.isAppInstalled(context, packageName);
		}

	/**
	 * The platform dimension named status_bar_height is looked up by name at runtime;
	 * getIdentifier gives 0 when it is absent, and the height then stays 0.
	 */
	public static int getStatusBarHeight(Context context)
		{
		int result = 0;
		int resourceId =
			context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
			{
			result = context.getResources().getDimensionPixelSize(resourceId);
			}
		return result;
		}

	/**
	 * toHexString keeps the alpha byte and drops leading zeros, so opaque red 0xFFFF0000 gives
	 * "#ffff0000(h = 0.0 ,s = 1.0 ,v = 1.0)" and fully transparent black gives "#0(...)".
	 */
	public static String getColorInfo(int color)
		{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return "#" + Integer.toHexString(color) + "(h = " + hsv[0] + " ,s = " + hsv[1] + " ,v = " +
			hsv[2] + ")";
		}

	/**
	 * <p>
	 * set gravity center for view, based on parent LinearLayout, RelativeLayout or FrameLayout
	 */
	public static void centerView(View view)
		{
		// Only the three parent param types below are handled; any other type, and null when the
		// view has no params yet, ends in an Error. Each branch edits the same object lp refers
		// to, and setLayoutParams is called again so the view is laid out with the change.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if(lp instanceof LinearLayout.LayoutParams)
			((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
		else if(lp instanceof RelativeLayout.LayoutParams)
			((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		else if(lp instanceof FrameLayout.LayoutParams)
			((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
		else
			throw new Error("can not center lp=" + lp);

		view.setLayoutParams(lp);
		}

	/**
	 * Text is not trimmed, so "", " 12" or "12a" throw NumberFormatException.
	 */
	public static int parseEditInt(EditText edit)
		{
		return Integer.parseInt(edit.getText().toString());
		}

	public static int parseEditInt(EditText edit, int min, int max)
		{
		// Bounds are inclusive: with min 1 and max 10, both 1 and 10 pass and 11 throws
		// InputMismatchException; parse errors from the one-argument form pass through unchanged.
		int val = parseEditInt(edit);
		if((val < min) || (val > max))
			throw new InputMismatchException();

		return val;
		}

	public static float parseEditFloat(EditText edit)
		{
		// Float.parseFloat accepts surrounding whitespace and forms such as "1e3", unlike the int
		// parser above.
		return Float.parseFloat(edit.getText().toString());
		}

	public static float parseEditFloat(EditText edit, float min, float max)
		{
		// Bounds are inclusive, as in the int version.
		float val = parseEditFloat(edit);
		if((val < min) || (val > max))
			throw new InputMismatchException();

		return val;
		}

	public static int getDeviceCoresCount()
		{
		// Counts the entries of the sysfs CPU directory whose whole name is "cpu" plus digits, so
		// cpu0 to cpu7 give 8 while cpufreq or cpuidle are left out. If the directory cannot be
		// listed, listFiles yields null, the length read throws, and the catch reports 1.
		try
			{
			//Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new FileFilter()
				{
				public boolean accept(File pathname)
					{
					//Check if filename is "cpu", followed by a number
					if(Pattern.matches("cpu[0-9]+", pathname.getName()))
						{
						return true;
						}
					return false;
					}
				});

			//Return the number of cores (virtual CPU devices)
			return files.length;
			}
		catch(Exception e)
			{
			//Default to return 1 core
			return 1;
			}
		}

	/**
	 * A new Handler on the main looper is made on each call; the runnable is always queued, even
	 * from the main thread, so it runs after the current message ends.
	 */
	public static void runOnUI(Runnable r)
		{
		Handler h = new Handler(Looper.getMainLooper());
		h.post(r);
		}

	@Deprecated
	public static void runOnUI(Context c, Runnable r)
		{
		Handler h = new android.os.Handler(c.getMainLooper());
		h.post(r);
		}

	/**
	 * Delay in milliseconds from now; unlike the Context overload below, the Handler is not
	 * returned.
	 */
	public static void runOnUIDelayed(int milis, Runnable r)
		{
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(r, milis);
		}

	/** @return the handler the runnable was posted to */
	@Deprecated
	public static Handler runOnUIDelayed(Context c, int milis, Runnable r)
		{
		// The returned Handler lets the caller drop the pending runnable with removeCallbacks
		// before it fires.
		Handler h = new android.os.Handler(c.getMainLooper());
		h.postDelayed(r, milis);
		return h;
		}

	/**
	 * The array's type is the nearest class that all non-null elements share; Object where there is
	 * none.
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public static <T> T[] getArray(@NonNull List<T> list)
		{
		// The type starts at the first non-null element's class and climbs superclasses until each
		// later element fits. For [Integer 1, null, Long 2] it goes Integer, then Number, giving a
		// Number[] of length 3 holding 1, null, 2. Only the superclass chain is used, so String
		// with StringBuilder gives Object[]; an empty or all-null list also gives Object[].
		Class<?> componentType = null;
		for(T item : list)
			if(item != null)
				{
				if(componentType == null)
					componentType = item.getClass();
				while(!componentType.isInstance(item))
					componentType = componentType.getSuperclass();
				}
		return list.toArray((T[]) Array.newInstance(componentType != null ? componentType : Object.class, list.size()));
		}

	public static String[] getStringArray(@NonNull List<String> list)
		{
		// A presized String[] is filled directly; null entries stay null.
		return list.toArray(new String[list.size()]);
		}

	/**
	 * usage:
	 * <p>1. add some layout to some parent view</p>
	 * <p>2. as most cases you will add a layout to a LinearLayout, the params can be null</p>
	 * <p>3. to add a layout to a ScrollView or other parent view, the params will be
	 * ViewGroup.LayoutParams((ViewGroup.LayoutParams.FILL_PARENT), (ViewGroup.LayoutParams.WRAP_CONTENT)),
	 * or any other params you want</p>
	 */
	@SuppressLint("InflateParams")
	public static View addLayout(int layout_id, ViewGroup parent, boolean first,
			ViewGroup.LayoutParams params)
		{
		// Inflating with a null root means the layout_* attributes of the XML root are not turned
		// into params; the view gets either the given params or the parent's defaults when added.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(layout_id, null);
		addViewToParent(v, parent, first, params);
		return v;
		}

	/**
	 * usage: 1. add existing view to parent layout. 2. as most cases you will add a view to a
	 * LinearLayout, the params can be null 3. to add view to a ScrollView or other parent view, the
	 * params will be ViewGroup.LayoutParams((ViewGroup.LayoutParams.FILL_PARENT),
	 * (ViewGroup.LayoutParams.WRAP_CONTENT)), or any other params you want
	 */
	public static void addViewToParent(View view, ViewGroup parent, boolean first,
			ViewGroup.LayoutParams params)
		{
		// The view is detached first because addView throws IllegalStateException for a child that
		// already has a parent, so this also moves a view between parents; the old parent is
		// assumed to be a ViewGroup.
		ViewParent oldParent = view.getParent();
		if(oldParent != null)
			((ViewGroup) oldParent).removeView(view);

		// first inserts at child index 0, ahead of existing children; otherwise the view is
		// appended at the end.
		if(first)
			{
			if(params != null)
				parent.addView(view, 0, params);
			else
				parent.addView(view, 0);
			}
		else
			{
			if(params != null)
				parent.addView(view, params);
			else
				parent.addView(view);
			}
		}

	/** minimize the app, using: android.intent.category.HOME */
	public static void minimizeToDesktop(Context ctx)
		{
		// Starts the launcher with a MAIN/HOME intent; the app's task is not finished, only sent
		// to the background.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		ctx.startActivity(startMain);
		}

	@Nullable
	public static String getIdName(View v)
		{
		// Ids of 0 or below, including View.NO_ID, give null; a positive id that is not a
		// resource, such as one from View.generateViewId, makes getResourceEntryName throw
		// Resources.NotFoundException.
		int id = v.getId();
		if(id > 0)
			return v.getContext().getResources().getResourceEntryName(id);
		return null;
		}

	public static boolean isAction(@Nullable Intent intent, @NonNull String action)
		{
		// A null intent or an intent with no action gives false; action itself must be non-null
		// because equals is called on it.
		return intent != null && action.equals(intent.getAction());
		}

	/**
	 * @param c              the context used to save the setting
	 * @param sett_theme_key the theme to validate
	 * @return a valid theme
	 */
	public static String validateTheme(Context c, String sett_theme_key, SharedPreferences settings)
		{
		// A known key comes back unchanged. An unknown key is replaced by the resourceId of the
		// first entry in ThemeInfo.themes, which is written under "sett_theme" with a synchronous
		// commit, so the next getTheme reads a valid key; this key must match the one getTheme
		// reads.
		ThemeInfo tinfo = getThemeInfo(sett_theme_key);
		if(tinfo != null)
			return tinfo.resourceId; // sett_theme_key has a valid theme
		else
			// invalid theme, set and save the first theme
			{
			D.e("Invalid theme: " + sett_theme_key);
			String new_sett_theme_key = ThemeInfo.themes.get(0).resourceId;
			D.e("Saving new theme: " + new_sett_theme_key);
			saveSetting(c, "sett_theme", new_sett_theme_key);
			return new_sett_theme_key;
			}
		}

	/**
	 * @param sett_theme_key
	 * @return null if theme not found
	 */
	@Nullable
	public static ThemeInfo getThemeInfo(String sett_theme_key)
		{
		// An empty theme list means initializeThemeInfo has not run, and that is an Error rather
		// than a null result.
		if(ThemeInfo.themes.size() == 0)
			throw new Error(
				"invalid ThemeInfo.themes.size()=" + ThemeInfo.themes.size() + ", sett_theme=" +
					sett_theme_key + ". You must call updateThemesInfo() first!");

		ThemeInfo ret = null;
		// Linear search by exact equals; a null or unknown key finds nothing and null is returned,
		// and with duplicate ids the first one wins.
		for(int i = 0; i < ThemeInfo.themes.size(); i++)
			{
			ThemeInfo tinfo = ThemeInfo.themes.get(i);
			if(tinfo.resourceId.equals(sett_theme_key))
				{
				ret = tinfo;
				break;
				}
			}
		return ret;
		}

	public static String setTheme(Context activity)
		{
		// Passing null settings makes getTheme load them itself.
		return setTheme(activity, null);
		}

	/**
	 * <p>
	 * returns the theme key from the settings, validated against the known themes
	 * </p>
	 *
	 * @param settings can be null. it opens the shared preferences if needed
	 */
	@NonNull
	public static String getTheme(Context context, SharedPreferences settings)
		{
		// Settings are loaded through getSettings when not given.
		if(settings == null)
			settings = getSettings(context);
		// The default is set by initializeThemeInfo; without it there is nothing to fall back to,
		// hence the Error.
		if(ThemeInfo.defaultThemeResourceId == null)
			throw new Error(
				"invalid ThemeInfo.defaultThemeResourceId=" + ThemeInfo.defaultThemeResourceId +
					". You must call updateThemesInfo() first. activity=" + context);

		// An absent "sett_theme" reads as the default key, and validateTheme then replaces and
		// persists any stored key no longer in the theme list.
		String curThemeResourceId =
			settings.getString("sett_theme", ThemeInfo.defaultThemeResourceId);
		return validateTheme(context, curThemeResourceId, settings);
		}

	public static String setTheme(Context activity, SharedPreferences settings)
		{
		// Context.setTheme does not restyle views already created, so this must run before the
		// activity inflates its layout. The validated key is returned, not the style id.
		String theme = getTheme(activity, settings);
		int theme_resource_id = getThemeResId(activity, theme);
		activity.setTheme(theme_resource_id);
		return theme;
		}

	public static int getThemeResId(Context activity, String theme_name)
		{
		// The key is resolved as a style of that exact name in the app package through the
		// application context, so a key "DarkStyled" needs a style resource named DarkStyled; 0
		// means no such style and is turned into an Error.
		int new_theme_resource_id =
			getResourceId(activity.getApplicationContext(), theme_name, "style");
		if(new_theme_resource_id == 0)
			throw new Error("Theme not found: " + theme_name);
		return new_theme_resource_id;
		}

	/**
	 * @param context
	 * @param t_name      the string key
	 * @param addT_Prefix if true, "t_" is prepended to the key
	 * @return
	 */
	public static String getTranslatedString(Context context, String t_name, boolean addT_Prefix)
		{
		// With the prefix, key "ok" becomes "t_ok".
		String name = addT_Prefix ? "t_" + t_name : t_name;
		return getTranslatedString(context, name);
		}

	public static String getTranslatedString(Context context, String t_name)
		{
		// Both a null context and a missing key throw an Error instead of returning null, so
		// callers never check for null.
		if(context == null)
			throw new Error("invalid context=" + context);
		int rid = getResourceId(context, t_name, "string");
		if(rid == 0)
			throw new Error("String resource not found for key=" + t_name);

		return context.getResources().getString(rid);
		}

	/**
	 * get the name of a resource
	 *
	 * @param context
	 * @param resId   the resource id. Must exist
	 * @return
	 */
	public static String getResourceEntryName(Context context, int resId)
		{
		// Throws Resources.NotFoundException when resId is not a resource.
		return context.getResources().getResourceEntryName(resId);
		}

	/** here you need to pass the name (key) of an existent string */
	public static int getStringResourceId(Context context, String sname)
		{
		// Returns 0 when no string of that name exists.
		return getResourceId(context, sname, "string");
		}

	public static int getDrawableResourceId(Context context, String sname)
		{
		// A null name gives 0 before any lookup.
		if(sname == null)
			return 0;
		return getResourceId(context, sname, "drawable");
		}

	public static int getResourceId(Context context, String resourceName, String resourceType)
		{
		// A null name is a soft case returning 0, while a null context, type or Resources object
		// is an Error. The name is resolved against the context's own package, and getIdentifier
		// gives 0 when nothing matches, which the callers here check.
		if(resourceName == null)
			return 0;

		if(context == null)
			throw new Error("invalid context=" + context);
		if(resourceType == null)
			throw new Error("invalid type=" + resourceType);

		Resources resources = context.getResources();
		if(resources == null)
			throw new Error("invalid resources=" + resources);

		return resources.getIdentifier(resourceName, resourceType, context.getPackageName());
		}

	public static int getCurrentThemeStyleAttrRid(Context context, int style, int attr)
		{
		// The single attribute is read at index 0 of the TypedArray from the given style; 0 means
		// it holds no resource reference. recycle returns the array to a shared pool, so every
		// read must come before it, as in each helper below.
		TypedArray a = context.getTheme().obtainStyledAttributes(style, new int[] { attr });
		int rid = a.getResourceId(0, 0);
		a.recycle();
		return rid;
		}

	public static int getCurrentThemeStyleAttrColor(Context c, int style, int attr)
		{
		// The default 0 is transparent black, so an unset attribute cannot be told apart from an
		// explicit transparent color.
		TypedArray a = c.getTheme().obtainStyledAttributes(style, new int[] { attr });
		int attrColor = a.getColor(0, 0);
		a.recycle();
		return attrColor;
		}

	public static ColorStateList getCurrentThemeStyleAttrColorStateList(Context c, int style, int attr)
		{
		TypedArray a = c.getTheme().obtainStyledAttributes(style, new int[] { attr });

		// The steps up to getColorStateList only hand diagnostic values to D.w; the result comes
		// from index 0 and is null when the attribute is unset.
		int attrVal = a.getIndex(0);
		D.w("attr=" + attrVal);

		TypedValue tVal = new TypedValue();
		D.w("retrieved=" + a.getValue(attrVal, tVal));
		D.w("tVal=" + tVal);
		D.w("tVal.type=" + tVal.type);

		// Get given attribute as ColorStateList.
		ColorStateList csl = a.getColorStateList(0);
		D.w("csl=" + csl);
		a.recycle();
		return csl;
		}

	public static int getCurrentThemeAttrRid(Context context, int attr)
		{
		// Same as the style version, but read from the context's current theme.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		int rid = a.getResourceId(0, 0);
		a.recycle();
		return rid;
		}

	@ColorInt
	public static int getColorFromThemeAttr(Context context, @ColorRes int attrId)
		{
		// Delegates to getCurrentThemeAttrColor, which treats the id as a theme attribute.
		return getCurrentThemeAttrColor(context, attrId);
		}

	public static int getCurrentThemeAttrColor(Context context, int attr)
		{
		// Default 0, as in the style version.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		int attrColor = a.getColor(0, 0);
		a.recycle();
		return attrColor;
		}

	public static int getCurrentThemeAttrDimensionPixelSize(Context context, int attr)
		{
		// getDimensionPixelSize converts to whole pixels by rounding and makes any non-zero size
		// at least one pixel; an unset attribute gives 0.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		int val = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return val;
		}

	public static ColorStateList getCurrentThemeAttrColorStateList(@NonNull Context context, int attr)
		{
		// Null when the theme does not set the attribute.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		ColorStateList csl = a.getColorStateList(0);
		a.recycle();
		return csl;
		}

	/**
	 * get a custom theme. it is not the current theme
	 *
	 * @param theme_resource_id
	 * @return
	 */
	public static Resources.Theme getTheme(Context context, int theme_resource_id)
		{
		// The new theme is separate from the context's, so reading from it never changes the
		// current theme; force true lets the style's values override ones already present.
		Resources res = context.getResources();
		Resources.Theme theme = res.newTheme();
		theme.applyStyle(theme_resource_id, true);
		return theme;
		}

	public static int getThemeResId(Context ctx, int attr_id, int... attr_index)
		{
		// These wrappers only forward the varargs index list and a trailing 0 to
		// AttributesResolver, which does the resolving.
		return AttributesResolver.getThemeResIdFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static int getThemeColor(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeColorFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static ColorStateList getThemeColorStateList(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeColorStateListFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static float getThemeDimension(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeDimensionFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static float getThemeFloat(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeFloatFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static String getThemeText(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeTextFromIndex(ctx, attr_id, attr_index, 0);
		}

	public static TypedValue getThemeTypedValue(Context ctx, int attr_id, int... attr_index)
		{
		return AttributesResolver.getThemeTypedValueFromIndex(ctx, attr_id, attr_index, 0);
		}

	/** it makes sense to call this only for API>=17 */
	public static boolean isKnownDestroyed(@NonNull Activity a)
		{
		// The version check short-circuits, so isDestroyed, added in API 17, is never called on
		// older systems, where the answer is always false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed();
		}

	/**
	 * the base64 encoded public key
	 * <p>
	 * it is stored reversed
	 */
	public static String getBase64EncodedPublicKey()
		{
		// The chunks are joined and then the whole string is reversed, so the returned key is the
		// joined text read backwards; an edited chunk must be written reversed and placed in
		// reversed order.
		String key =
			new StringBuilder().append("BAQADIQ09Y34mf3FRm6bGrLo8F9N4Txco7duw9YAe/hfb1vzpIuFqtNIm").append(
				"w0sicpZxygkn4MIJutOCbNeIQ/ckToE2Wb26Z1i+IwEQjyC5Xk6uqEec0KUZNNjiYV").append(
				"wEXvJCn8Owhh4fjxLtCkVI9u+Atm4iyKmDC3Vb0mKKvSLeoxiIgX9b+E6BUep7EgXL").append(
				"CjQlZL2r0R3O9w5+dAw/VLwI3kwH1dCdoawCYCBsVlGtm3Zk+NT5sIYgdfi+4dHO7a").append(
				"CriOMTu+JFIQzEJvyMpBhT0ukCZdiFaHMBjzUadfCc+KQrNEjCSADN8chY2Fgs44ke").append(
				"bV95AJRcoTKNSpy1qk1QM/QQpLoAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAj").append(
				"IBIIM").toString();

		return new StringBuilder(key).reverse().toString();
		}

	/**
	 * @return info about free space on main partition
	 */
	public static String getFreeSpaceInfo()
		{
		// getRootDirectory is the system partition, not external storage.
		return getFreeSpaceInfo(Environment.getRootDirectory().getAbsolutePath());
		}

	/**
	 * e.g. 4.6Gb/12.2Gb
	 *
	 * @return
	 */
	public static String getFreeSpaceInfo(String path)
		{
		StatFs stat = new StatFs(path);
		// Counts are widened to long before multiplying: 3,000,000 blocks of 4096 bytes make
		// 12,288,000,000 bytes, far past int's 2,147,483,647.
		long freeMemory = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		long totalMemory = (long) stat.getBlockCount() * (long) stat.getBlockSize();
		// Free space comes first and total second, each formatted by Str.octetUnits with 4.
		return Str.octetUnits(freeMemory, 4) + "/" + Str.octetUnits(totalMemory, 4);
		}

	public static Object[] getVolumeList(Context context)
			throws InvocationTargetException, IllegalAccessException, NoSuchMethodException
		{
		//initialize StorageManager
		StorageManager storageManager =
			(StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		//noinspection ConstantConditions
		Class storageManagerClass = storageManager.getClass();
		//get storage volumes
		//noinspection unchecked
		Method getVolumeList = storageManagerClass.getMethod("getVolumeList");
		// StorageManager's getVolumeList is called by name through reflection, and each element is
		// a platform volume object read further by getVolumesInfo(Object[]); reflection failures
		// go to the caller.
		return (Object[]) getVolumeList.invoke(storageManager);
		}

	/**
	 * on some systems, it does not find the volume
	 *
	 * @param context
	 * @return null if this class is not found/accessible on this system
	 */
	public static ArrayList<VolumeInfo> getVolumesInfo(Context context)
		{
		// Starting from an empty array means a failed listing yields an empty list, not null; null
		// comes only when building the list throws.
		Object[] list = new Object[0];
		try
			{
			list = getVolumeList(context);
			}
		catch(Throwable e)
			{
			e.printStackTrace();
			}
		try
			{
			return getVolumesInfo(list);
			}
		catch(Throwable e)
			{
			// not instance of android.os.storage.StorageVolume
			e.printStackTrace();
			}
		return null;
		}

	public static ArrayList<VolumeInfo> getVolumesInfo(Object[] list)
		{
		// Each element gets three reflective calls, each in its own try, so a missing method loses
		// one field and not the others. isPrimary and state stay null when their method is absent
		// (skipped silently) or fails (passed to D.w).
		ArrayList<VolumeInfo> ret = new ArrayList<>();
		for(Object o : list)
			{
			String path = null;
			try
				{
				path = (String) o.getClass().getMethod("getPath").invoke(o);
				}
			catch(Throwable e)
				{
				D.w(e.toString());
				}

			Boolean isPrimary = null;
			try
				{
				isPrimary = (Boolean) o.getClass().getMethod("isPrimary").invoke(o);
				}
			catch(NoSuchMethodException e)
				{
				}
			catch(Throwable e)
				{
				D.w(e.toString());
				}

			String state = null;
			try
				{
				state = (String) o.getClass().getMethod("getState").invoke(o);
				}
			catch(NoSuchMethodException e)
				{
				}
			catch(Throwable e)
				{
				D.w(e.toString());
				}

			// Elements whose path could not be read are dropped.
			if(path != null)
				ret.add(new VolumeInfo(path, isPrimary, state, true));
			}
		return ret;
		}



	/**
	 * @param df
	 * @return null if folder not accessible (on Android 5+)
	 */
	public static String getFilesystemPath(Context context, @NonNull DocumentFile df)
		{
		// Delegates with the document's URI, so tree, single-document and file URIs all go through
		// the same descriptor lookup.
		return getFilesystemPath(context, df.getUri());
		}

	/**
	 * @param context
	 * @param anyUri a content uri, e.g. of a document tree
	 * @return null if the path can not be resolved
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getFilesystemPath(Context context, Uri anyUri)
		{
		// The real path is found by opening the URI read-only and reading the /proc/self/fd
		// symlink of the descriptor; Os.readlink needs API 21, hence the target API.
		ContentResolver contentResolver = context.getContentResolver();
		try
			{
			ParcelFileDescriptor parcelFileDescriptor = null;
			try
				{
				// If the provider cannot open the URI, null comes back at once and there is
				// nothing to close.
				parcelFileDescriptor = contentResolver.openFileDescriptor(anyUri, "r");
				}
			catch(Exception e)
				{
				return null;
				}
			try
				{
				if(parcelFileDescriptor != null)
					{
					File actual =
						new File("/proc/self/fd/" + parcelFileDescriptor.getFd());

					// The kernel link names what the descriptor refers to, for example an absolute
					// path under /storage for a file on shared storage.
					String id = Os.readlink(actual.getAbsolutePath());

					// Only absolute targets are accepted, and ones under /proc/ or /fd/ are
					// rejected, since they name the descriptor itself rather than a file; an empty
					// link also gives null.
					if(!TextUtils.isEmpty(id) && (id.charAt(0) == File.separatorChar))
						if(!id.startsWith("/proc/") && !id.startsWith("/fd/"))
							return id;
					}
				}
			finally
				{
				// The descriptor is closed in all cases; a failure while closing is swallowed by
				// the outer catch, and the result is then null.
				if(parcelFileDescriptor != null)
					parcelFileDescriptor.close();
				}
			}
		catch(Exception e)
			{
			}
		return null;
		}

	/**
	 * @param checkRead  this is used to know if you want read rights. BTW, you can get a
	 *                   permission without specifying if it is 'read' or 'write' permission rights. in this case,
	 *                   the 'read'/'write' will not be checked neither
	 * @param checkWrite this is used to know if you want write rights. BTW, you can get a
	 *                   permission without specifying if it is 'read' or 'write' permission rights. in this case,
	 *                   the 'read'/'write' will not be checked neither
	 */
	@Nullable
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static DocumentFile getPermissionDocument(Context context, File requestedFile,
			boolean checkRead, boolean checkWrite)
		{
		// Scans the app's persisted URI grants in order and returns the first one whose tree leads
		// to requestedFile; a null file or no match gives null.
		DocumentFile ret = null;
		if(requestedFile != null)
			{
			List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
			for(int i = 0; i < permissions.size(); i++)
				{
				UriPermission perm = permissions.get(i);
				if(perm != null)
					{
					// Passing false for checkRead or checkWrite skips that check, so a grant with
					// either right can match.
					if(!checkRead || perm.isReadPermission())
						if(!checkWrite || perm.isWritePermission())
							{
							DocumentFile permissionDocument =
								_tryGetDocumentFileFromPermission(context, requestedFile,
									perm.getUri());
							if(permissionDocument != null)
								{
								ret = permissionDocument;
								break;
								}
							}
					}
				}
			}
		return ret;
		}

	/**
	 * if no persisted permission covers requestedFile, the user is asked to pick a document tree
	 *
	 * @param callback can be null
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void getDocumentFile(final BaseActivity context, final File requestedFile,
			boolean checkRead, boolean checkWrite, @Nullable final Runnable1<DocumentFile> callback)
		{
		// When a grant already covers the file, the callback runs synchronously before this method
		// returns. Otherwise the user gets a hint toast and the system tree picker, and the
		// callback runs later from the picker result, possibly with null when the picked tree does
		// not contain requestedFile.
		D.w("requestedFile=" + requestedFile);
		DocumentFile df = getPermissionDocument(context, requestedFile, checkRead, checkWrite);

		if(df != null)
			{
			if(callback != null)
				callback.run(df);
			}
		else
			{
			context.toast("To grant permission for " + requestedFile +
				", select the SD card then at the bottom click: SELECT \"SD card\"");
			Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			try
				{
				context.startActivityForResult(i,
					new StaticRequestCallback()
						{

						@Override
						public void onSuccess(@NonNull BaseActivity c, Intent data)
							{
							Uri treeUri = data.getData();
							// Persist URI permission across restarts
							int takeFlags = 0;
							// Only the rights asked for are persisted, so the grant later matches
							// getPermissionDocument with the same checkRead and checkWrite.
							takeFlags |= (checkRead ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0);
							takeFlags |= (checkWrite ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
							c.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
							DocumentFile ret = null;
							try
								{
								// The new grant is mapped to requestedFile the same way as
								// persisted ones; any failure leaves ret null, and the callback
								// still runs.
								ret = AH._tryGetDocumentFileFromPermission(c, requestedFile, treeUri);
								}
							catch(Throwable e)
								{
								e.printStackTrace();
								}
							if(callback != null)
								callback.run(ret);
							}

						});
				}
			catch(ActivityNotFoundException anfe)
				{
				// for pre-lollipop, we return DocumentFile.fromFile(requestedFile)
				D.w("for pre-Lollipop, we return DocumentFile.fromFile(requestedFile), because of anfe=" + anfe);
				// Without an app answering the tree-picker intent, a plain file-backed
				// DocumentFile is handed back instead, with no grant.
				df = DocumentFile.fromFile(requestedFile);
				D.w("df=" + df);
				if(callback != null)
					callback.run(df);
				}
			}
		}

	public static void promptUserForWritableFolder(final BaseActivity activity, String fileSavePath,
			final boolean allowEmpty, @NonNull final OnBrowseWritableFolderFinishedListener onFinishRunnable)
		{
		// Each rejected path shows a toast and returns false; a valid path or an allowed empty one
		// calls the listener and returns true.
		DialogPrompt.show(activity, "Save location", fileSavePath, false, new Function1<Boolean, String>()
			{
			@Override
			public Boolean run(String folderPath)
				{
				boolean ret = true;
				// An empty path is an error unless allowEmpty, in which case the listener gets
				// null.
				if((folderPath == null) || (folderPath.length() == 0))
					{
					if(!allowEmpty)
						{
						activity.toast("You must fill in a folder path");
						ret = false;
						}
					else
						{
						onFinishRunnable.onBrowseWritableFolderFinished(activity, null);
						ret = true;
						}
					}
				else
					{
					// Checks run in order exists, directory, readable, writable, and only the
					// first failure is reported.
					File path = new File(folderPath);
					if(!path.exists())
						{
						activity.toast("Folder does not exist");
						ret = false;
						}
					else if(!path.isDirectory())
						{
						activity.toast("Path is not a folder");
						ret = false;
						}
					else if(!path.canRead())
						{
						activity.toast("Folder can not be accessed");
						ret = false;
						}
					else if(!path.canWrite())
						{
						activity.toast("Can not write into this folder");
						ret = false;
						}
					else
						{
						Uri uri = Uri.fromFile(new File(folderPath));
						onFinishRunnable.onBrowseWritableFolderFinished(activity, uri.toString());
						ret = true;
						}
					}
				return ret;
				}
			});
		}

	public static void browseWritableFolder(BaseActivity activity, String fileSavePath,
			boolean allowEmpty, @NonNull OnBrowseWritableFolderFinishedListener onFinishRunnable)
		{
		// Below Lollipop there is no tree picker, so the path is typed in; from Lollipop the
		// picker result arrives in BrowseWritableFolderStaticRequestCallback.
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
			{
			promptUserForWritableFolder(activity, fileSavePath, allowEmpty, onFinishRunnable);
			}
		else
			{
			try
				{
				activity.startActivityForResult(
					new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
					new BrowseWritableFolderStaticRequestCallback(onFinishRunnable));
				}
			catch(ActivityNotFoundException anfe)
				{
				// If no app answers the picker intent, the typed-path prompt is used instead.
				activity.toast("No folder picker. Please fill the path");
				promptUserForWritableFolder(activity, fileSavePath, allowEmpty, onFinishRunnable);
				}
			}
		}

	/**
	 * @param requestedFile
	 * @param permissionContentUri the full content uri of the permission
	 * @return null if this folder can not be accessed
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected static DocumentFile _tryGetDocumentFileFromPermission(final Context context,
			final File requestedFile, final Uri permissionContentUri)
		{
		// Maps a persisted tree grant onto the real filesystem to find the DocumentFile for
		// requestedFile. A scratch folder is made inside the tree through the document API and
		// then looked for on disk along the file's path; where it shows up is the tree's root on
		// disk. From there the file's remaining path parts are walked down the document tree by
		// name.
		D.w("file=" + requestedFile);
		DocumentFile ret = null;
		Pattern pattern;

		// tempFile is declared outside the try so the finally block can delete the scratch folder
		// whether the lookup succeeds, returns early or throws.
		DocumentFile currentFile = null, tempFile = null;
		try
			{
			// Canonical paths resolve symlinks, so the on-disk checks below compare real
			// locations.
			String fileCanonicalPath = requestedFile.getCanonicalPath();
			D.w("fileCanonicalPath=" + fileCanonicalPath);

			// Only tree URIs of the external storage documents provider match; group 1 is the
			// tree's path after the volume id and the colon, raw or encoded as %3A.
			String regex =
				"^content://com[.]android[.]externalstorage[.]documents/tree/[^/]+(?:%3A|:)(.*)$";
			pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(permissionContentUri.toString());
			if(!m.matches())
				{
				D.w("returning null: invalid m=" + m);
				return null;
				}

			// Encoded slashes are decoded, so a tree URI ending in primary%3ADCIM%2FCamera gives
			// "DCIM/Camera"; a whole-volume tree gives "".
			String permissionRelativePath = m.group(1).replaceAll("%2[Ff]", "/");
			D.w("permissionRelativePath=" + permissionRelativePath);

			// build a temporary directory, used to locate the permission tree on the filesystem
			DocumentFile workingFile = DocumentFile.fromTreeUri(context, permissionContentUri);
			// The random suffix makes a name that is unlikely to exist already in the tree.
			String tmpDirName = "__tmp__x8f3jy" + new Random().nextDouble();
			// createDirectory gives null when the tree cannot be written; then no prefix holds the
			// folder and the method returns null.
			tempFile = workingFile.createDirectory(tmpDirName);
			D.w("-----------------------------created temporary folder: " + tempFile);

			// now, find basePath: the first parent of the file in which the temporary folder shows up
			String secondaryStorage = "";
			boolean tmpDirExists = false;
			// The path is split on both slash kinds, and Str.getPath rebuilds it one part longer
			// on each pass.
			String[] canonicalPathParts = fileCanonicalPath.split("[/\\\\]");
			for(int i = 0; i < canonicalPathParts.length; i++)
				{
				String part = canonicalPathParts[i];
				D.w("part=" + part);
				secondaryStorage = Str.getPath(secondaryStorage, part);
				D.w("secondaryStorage=" + secondaryStorage);
				String tmpDirPath = Str.getPath(secondaryStorage, tmpDirName);
				D.w("tmpDirPath=" + tmpDirPath);
				// The first prefix that holds the scratch folder is the tree's root on disk, and
				// the loop stops there.
				tmpDirExists = new File(tmpDirPath).exists();
				D.w("tmpDirFound=" + tmpDirExists);
				if(tmpDirExists)
					break;
				}

			if(tmpDirExists)
				{
				// Removing the tree's relative path from that root leaves the volume root: for a
				// DCIM tree the prefix ends in DCIM, and cutting DCIM off leaves the volume's own
				// folder.
				if(permissionRelativePath.length() > 0)
					{
					if(!secondaryStorage.endsWith(permissionRelativePath))
						{
						// The Error is caught by the catch below like any other failure, so the
						// method returns null.
						throw new Error(
							"invalid state: secondaryStorage=" + secondaryStorage +
								" does not end with permissionRelativePath=" +
								permissionRelativePath);
						}
					secondaryStorage =
						secondaryStorage.substring(0,
							secondaryStorage.length() - permissionRelativePath.length());
					D.w("secondaryStorage=" + secondaryStorage);
					}
				D.w("secondaryStorage=" + secondaryStorage);

				// An empty volume root means the prefix could not be worked out, and null is
				// returned.
				if(Str.isEmpty(secondaryStorage))
					{
					// invalid conditions. Was not able to find secondaryStorage
					D.w("returning null: invalid secondaryStorage=" + secondaryStorage);
					return null;
					}

				// Two prefix checks confirm the file sits under the volume root and then under the
				// tree's canonical folder.
				if(fileCanonicalPath.startsWith(secondaryStorage))
					{
					File permissionCanonicalFile =
						new File(secondaryStorage, permissionRelativePath);
					String permissionCanonicalPath = permissionCanonicalFile.getCanonicalPath();
					if(fileCanonicalPath.startsWith(permissionCanonicalPath))
						{
						// the path is on the given permission; check that the tmp folder is there
						File permissionFile =
							new File(permissionCanonicalFile, tmpDirName);
						// Seeing the scratch folder again inside the tree's canonical folder
						// confirms the mapping before the walk.
						boolean tmpDirFileExists = permissionFile.exists();
						D.w("tmpDirExists=" + tmpDirFileExists + ", tmpDirFile=" +
							permissionFile.getAbsolutePath());
						if(tmpDirFileExists)
							{
							// walk down the document tree, one path part at a time
							String relativeFilePath =
								fileCanonicalPath.substring(permissionCanonicalPath.length());
							// The remainder after the tree's path usually starts with a separator,
							// which gives an empty first part; empty parts are skipped in the
							// walk.
							String[] filePathParts = relativeFilePath.split("[/\\\\]");
							currentFile = workingFile;
							for(int i = 0; i < filePathParts.length; i++)
								{
								D.w("checking folder exists: filePathParts[" + i +
									"]=" + filePathParts[i]);
								if(!Str.isEmpty(filePathParts[i]))
									{
									// Each level lists all children of the current document and
									// takes the first exact name match, so the walk costs one
									// listing per path part.
									DocumentFile[] subFiles = currentFile.listFiles();
									boolean found = false;
									for(int j = 0; j < subFiles.length; j++)
										{
										String name = subFiles[j].getName();
										D.w("name=" + name + ", subFiles[" + j +
											"]=" + subFiles[j]);
										if((name != null) && name.equals(filePathParts[i]))
											{
											D.w("subdir found: " + name);
											currentFile = subFiles[j];
											found = true;
											break;
											}
										}
									// A missing part is thrown and then caught below, so the
									// result is null rather than a partial match.
									if(!found)
										throw new RuntimeException(
											"Could not find file-path-part: " + filePathParts[i]);
									}
								}
							ret = currentFile;
							}
						}
					else
						{
						D.w("returning null: invalid fileCanonicalPath=" + fileCanonicalPath +
							", does not start with permissionCanonicalPath=" + permissionCanonicalPath);
						}
					}
				else
					{
					D.w("returning null: invalid fileCanonicalPath=" + fileCanonicalPath +
						", does not start with secondaryStorage=" + secondaryStorage);
					}
				}
			else
				{
				D.w("returning null: tmpDirFound=" + tmpDirExists);
				}
			}
		catch(Throwable e)
			{
			// Every failure, including the Error and RuntimeException thrown above, ends here, is
			// passed to A.sendDebugEvent, and leaves ret null.
			A.sendDebugEvent("AH._tryGetDocumentFileFromPermission() error",
				"e=" + D.getExceptionInfo(e));
			e.printStackTrace();
			}
		finally
			{
			// delete the temporary folder
			if(tempFile != null)
				tempFile.delete();
			}

		return ret;
		}

	public static String getFreeMemoryInfo()
		{
		// The format is javaTotal+javaFree/javaMax;nativeAllocated+nativeFree/nativeHeap, each
		// byte count formatted by Str.octetUnits with 4.
		return Str.octetUnits(Runtime.getRuntime().totalMemory(), 4) + "+" +
			Str.octetUnits(Runtime.getRuntime().freeMemory(), 4) + "/" +
			Str.octetUnits(Runtime.getRuntime().maxMemory(), 4) + ";" +
			Str.octetUnits(Debug.getNativeHeapAllocatedSize(), 4) + "+" +
			Str.octetUnits(Debug.getNativeHeapFreeSize(), 4) + "/" +
			Str.octetUnits(Debug.getNativeHeapSize(), 4);
		}

	/**
	 * Extends Serializable because BrowseWritableFolderStaticRequestCallback writes the listener
	 * in its own writeObject.
	 */
	public interface OnBrowseWritableFolderFinishedListener extends Serializable
		{

		void onBrowseWritableFolderFinished(BaseActivity activity, String contentResolverPath);
		}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static class BrowseWritableFolderStaticRequestCallback
			extends StaticRequestCallback<BaseActivity>
		{
		/**
		 * Fixed id so serialized callbacks stay readable as long as the class layout is
		 * compatible.
		 */
		private static final long serialVersionUID = 8664680960000476234L;

		/**
		 * The only state written by writeObject and restored by readObject.
		 */
		OnBrowseWritableFolderFinishedListener onFinishRunnable;

		public BrowseWritableFolderStaticRequestCallback(
				@NonNull OnBrowseWritableFolderFinishedListener onFinishRunnable)
			{
			this.onFinishRunnable = onFinishRunnable;
			}

		@Override
		public void onComplete(@NonNull BaseActivity c, int resultCode, Intent data)
			{
			// The listener is always called: with the picked URI string on RESULT_OK, and with
			// null on any other result.
			if(resultCode == Activity.RESULT_OK)
				{
				Uri dataUri = data.getData();
				// Persist access permissions, so you dont have to pick twice
				if(dataUri != null)
					{
					// Both read and write are persisted here regardless of what the caller needs,
					// so the grant outlives restarts and matches later write checks.
					final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

					c.getContentResolver().takePersistableUriPermission(dataUri, takeFlags);
					// The DocumentFile is built only to pass its details to D.i; the listener gets
					// the raw URI string.
					DocumentFile df = DocumentFile.fromTreeUri(c, dataUri);
					D.i("selectedDir=" + df);
					if(df != null)
						D.i("selectedDir.getUri()=" + df.getUri());
					}
				onFinishRunnable.onBrowseWritableFolderFinished(c,
					dataUri != null ? dataUri.toString() : null);
				}
			else
				onFinishRunnable.onBrowseWritableFolderFinished(c, null);
			}

		private void writeObject(ObjectOutputStream out) throws IOException
			{
			// Only this class's own field is handled here; readObject must read the same objects
			// in the same order.
			out.writeObject(onFinishRunnable);
			}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
			{
			// The cast holds as long as writeObject wrote exactly one listener.
			onFinishRunnable = (OnBrowseWritableFolderFinishedListener) in.readObject();
			}
		}

	static class LayoutInflaterCompatHC
		{
		/**
		 * Set after the first lookup, so the reflective search for the field runs at most once,
		 * even when it failed.
		 */
		private static boolean sCheckedField;
		/**
		 * Stays null when the platform lacks the private field, and then forceSetFactory2 does
		 * nothing.
		 */
		private static Field sLayoutInflaterFactory2Field;

		static void forceSetFactory2(LayoutInflater inflater, LayoutInflater.Factory2 factory)
			{
			if(!sCheckedField)
				{
				try
					{
					sLayoutInflaterFactory2Field = LayoutInflater.class.getDeclaredField("mFactory2");

					sLayoutInflaterFactory2Field.setAccessible(true);
					}
				catch(NoSuchFieldException e)
					{
					D.e("forceSetFactory2 Could not find field 'mFactory2' on class " +
						LayoutInflater.class.getName() +
						"; inflation may have unexpected results.", e);
					}
				sCheckedField = true;
				}
			// A null field means the lookup failed earlier and the factory is left as it was.
			if(sLayoutInflaterFactory2Field != null)
				{
				try
					{
					sLayoutInflaterFactory2Field.set(inflater, factory);
					}
				catch(IllegalAccessException e)
					{
					D.e("forceSetFactory2 could not set the Factory2 on LayoutInflater " +
						inflater + "; inflation may have unexpected results.", e);
					}
				}
			}
		}

	@SuppressLint("NewApi")
	public static void mapViewsGlobally(LayoutInflater inflater,
			Function3<View, String, Context, AttributeSet> viewCreator)
		{
		// Honeycomb added Factory2, so newer systems get the two-level factory and older ones the
		// plain Factory.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			_mapViewsGlobally_FromApi11(inflater, viewCreator);
		else
			_mapViewsGlobally_PreApi11(inflater, viewCreator);
		}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void _mapViewsGlobally_FromApi11(LayoutInflater inflater,
			final Function3<View, String, Context, AttributeSet> viewCreator)
		{
		try
			{
			// The current factory is captured before replacing it, so views the creator declines
			// still reach it.
			final LayoutInflater.Factory2 existingFactory = inflater.getFactory2();
			Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
			field.setAccessible(true);
			// Clearing the private flag the inflater sets once a factory exists allows a new
			// factory to be installed; a missing field lands in the catch and the inflater is left
			// as it is.
			field.setBoolean(inflater, false);

			LayoutInflaterCompatHC.forceSetFactory2(inflater, new LayoutInflater.Factory2()
				{
				@Override
				public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
					{
					View view = null;

					// The creator is asked first; a non-null view ends the search, and a null one
					// falls through to the old factory, then to the inflater's own creation.
					if(viewCreator != null)
						view = viewCreator.run(name, context, attrs);

					// If `view` is non-null skip calling the existingFactory.
					if((view == null) && (existingFactory != null))
						try
							{
							view = existingFactory.onCreateView(parent, name, context, attrs);
							}
						catch(Throwable e1)
							{
							D.debugError(e1);
							// Errors from the old factory are handed to D.debugError and then
							// rethrown, so inflation fails as it would without the wrapper.
							throw e1;
							}
					return view;
					}

				@Override
				public View onCreateView(String name, Context context, AttributeSet attrs)
					{
					// The parentless form forwards with a null parent, so both entry points follow
					// the same chain.
					return onCreateView(null, name, context, attrs);
					}
				});
			}
		catch(Throwable e)
			{
			e.printStackTrace();
			}
		}

	private static void _mapViewsGlobally_PreApi11(LayoutInflater inflater,
			final Function3<View, String, Context, AttributeSet> viewCreator)
		{
		try
			{
			final LayoutInflater.Factory existingFactory = inflater.getFactory();
			Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
			field.setAccessible(true);
			// Same flag reset as the API 11 path, needed here because setFactory itself refuses a
			// second factory while it is set.
			field.setBoolean(inflater, false);
			inflater.setFactory(new LayoutInflater.Factory()
				{
				@Override
				public View onCreateView(String name, Context context, AttributeSet attrs)
					{
					View view = null;

					if(viewCreator != null)
						view = viewCreator.run(name, context, attrs);

					// If `view` is non-null skip calling the existingFactory.
					if((view == null) && (existingFactory != null))
						try
							{
							view = existingFactory.onCreateView(name, context, attrs);
							}
						catch(Throwable e1)
							{
							D.debugError(e1);
							throw e1;
							}
					return view;
					}
				});
			}
		catch(Throwable e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * runs the action on the TextViews of the menu item views created by the activity's layout inflater
	 */
	public static void mapActionToMenuItems(final Activity activity,
			final Runnable1<TextView> action)
		{
		try
			{
			// Installs a factory that spots the platform's menu item views by class name and, once
			// each is built, runs action on every TextView inside it.
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			final LayoutInflater.Factory existingFactory = layoutInflater.getFactory();
			Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
			field.setAccessible(true);
			field.setBoolean(layoutInflater, false);
			activity.getLayoutInflater().setFactory(new LayoutInflater.Factory()
				{
				// Matches full class names case-insensitively, for example
				// com.android.internal.view.menu.IconMenuItemView.
				Pattern mPattern =
					Pattern.compile(".*[.]internal[.]view[.]menu[.](Icon|Action|List)MenuItemView",
						Pattern.CASE_INSENSITIVE);

				@Override
				public View onCreateView(final String name, final Context context,
						AttributeSet attrs)
					{
					View view = null;

					// The old factory still goes first; the menu check only adds a pass over the
					// view it returns.
					if(existingFactory != null)
						view = existingFactory.onCreateView(name, context, attrs);

					Matcher m = mPattern.matcher(name);
					if(m.matches())
						try
							{
							// A null prefix makes createView take name as the full class name,
							// which the pattern already requires.
							if(view == null)
								view = LayoutInflater.from(context).createView(name, null, attrs);
							final View viewRef = view;
							// Posting to the current thread's looper delays the walk until the
							// current message ends, so it sees the item's children instead of the
							// bare view just created; errors there are only printed.
							new Handler().post(new Runnable()
								{
								@Override
								public void run()
									{
									try
										{
										mapViewsRecursively(viewRef, new Runnable1<View>()
											{
											@Override
											public void run(View v)
												{
												if(v instanceof TextView)
													action.run((TextView) v);
												}
											});
										}
									catch(Throwable e2)
										{
										e2.printStackTrace();
										}
									}
								});
							}
						catch(Throwable e1)
							{
							e1.printStackTrace();
							}

					return view;
					}
				});
			}
		catch(Throwable e)
			{
			e.printStackTrace();
			}
		}

	public static void mapViewsRecursively(View v, Runnable1<View> action)
		{
		// Pre-order: action sees a group before its children, and recursion depth equals the depth
		// of the view tree.
		action.run(v);
		if(v instanceof ViewGroup)
			{
			ViewGroup g = (ViewGroup) v;
			for(int i = 0; i < g.getChildCount(); i++)
				mapViewsRecursively(g.getChildAt(i), action);
			}
		}

	/**
	 * @param view
	 * @param alpha from 0 (invisible) to 1 (fully visible)
	 */
	@SuppressLint("NewApi")
	public static void setAlpha(View view, float alpha)
		{
		// Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation with
		// fill-after holds the alpha; it replaces any animation already running on the view.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
			AlphaAnimation a = new AlphaAnimation(alpha, alpha);
			a.setDuration(0);
			a.setFillAfter(true);
			view.startAnimation(a);
			}
		else
			view.setAlpha(alpha);
		}

	public static DisplayMetrics getDefaultDisplayMetrics(Activity ownerActivity)
		{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Fills a fresh DisplayMetrics from the activity's default display.
		ownerActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
		}


	public static int pxFromDp(View v, float dp)
		{
		// Rounded to whole pixels: 10dp at density 1.5 gives 15, and 3dp gives 4.5, which rounds
		// to 5.
		return Math.round(dp * v.getResources().getDisplayMetrics().density);
		}

	public static int pxFromDp(Context context, float dp)
		{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
		}

	/**
	 *              if fontScale = 1.0f, sp is same with dp
	 */
	public static float getDensity(Context c)
		{
		// scaledDensity includes the user's font scale, so this is the sp factor, not the dp one.
		return c.getResources().getDisplayMetrics().scaledDensity;
		}

	public static int pxFromSp(Context c, int sp)
		{
		// Rounded as pxFromDp: 14sp at scaledDensity 2.0 gives 28.
		float fontScale = c.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(sp * fontScale);
		}

	public static float dpFromPx(View v, int px)
		{
		// No rounding: 45px at density 1.5 gives 30.0.
		return px / v.getResources().getDisplayMetrics().density;
		}

	public static float dpFromPx(Context context, int px)
		{
		return px / context.getResources().getDisplayMetrics().density;
		}

	public static float spFromPx(final Context context, final int px)
		{
		// Divides by scaledDensity, so the user's font scale is included.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
		}

	/**
	 * Converts pixels to scale independent pixels (sp).
	 *
	 * @param px
	 *     The distance in pixels.
	 *
	 * @return The distance expressed in sp.
	 */
	public static float pxToSp(final Context context, final float px)
		{
		return px / context.getResources().getDisplayMetrics().scaledDensity;
		}

	@Deprecated
	public static float dpToSp(final Context context, final float dp)
		{
		return dp / context.getResources().getDisplayMetrics().density;
		}

	public static boolean isSpecificDim(float dim_dp)
		{
		// True only for the two layout constants, -1 (fill/match parent) and -2 (wrap content),
		// which setWH, setWidth and setHeight pass through unconverted: -2 stays -2 while 48
		// becomes 72 at density 1.5.
		return (dim_dp == ViewGroup.LayoutParams.FILL_PARENT) ||
			(dim_dp == ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	public static void setWH(View v, int width_dp, int height_dp, double weight)
		{
		// The cast requires LinearLayout params, and weight can be set only on those.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		if(lp == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");

		lp.width =
			isSpecificDim(width_dp) ? width_dp : AH.pxFromDp(v, width_dp);
		lp.height =
			isSpecificDim(height_dp) ? height_dp : AH.pxFromDp(v, height_dp);
		lp.weight = (float) weight;
		}

	public static void setWH(View v, float width_dp, float height_dp)
		{
		// Sizes are converted to pixels unless they are one of the layout constants, then applied
		// through setWHinPx.
		width_dp = isSpecificDim(width_dp) ? width_dp : AH.pxFromDp(v, width_dp);
		height_dp = isSpecificDim(height_dp) ? height_dp : AH.pxFromDp(v, height_dp);
		AH.setWHinPx(v, (int) width_dp, (int) height_dp);
		}

	/**
	 * Convenience method to update the LayoutParams width and height of a View.
	 *
	 * @param view
	 *     The view for which the LayoutParams will be modified.
	 * @param width
	 *     The new width for the LayoutParams of the view.
	 * @param height
	 *     The new height for the LayoutParams of the view.
	 */
	public static void setWHinPx(final View view, final int width, final int height)
		{
		// Existing params are edited in place, and setLayoutParams makes the view lay out again; a
		// view with no params gets plain ViewGroup params.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if(lp != null)
			{
			// update the width and height of the layout parameters
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
			}
		else
			{
			lp = new ViewGroup.LayoutParams(width, height);
			view.setLayoutParams(lp);
			}
		}

	public static void setWidth(View v, int width_dp)
		{
		// The view must already have params, usually from being added to a parent.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if(lp == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");

		lp.width =
			isSpecificDim(width_dp) ? width_dp : AH.pxFromDp(v, width_dp);
		}

	public static void setHeight(View v, int height_dp)
		{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if(lp == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");

		lp.height =
			isSpecificDim(height_dp) ? height_dp : AH.pxFromDp(v, height_dp);
		}

	/**
	 *
	 * @param v
	 * @param px_height
	 */
	public static void setHeightInPx(View v, int px_height)
		{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if(lp == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");

		// Applied as raw pixels, with no dp conversion.
		lp.height = px_height;
		}

	/**
	 * the background is tiled to the minimum instead of stretched. On ICS, this is built into the platform.
	 */
	public static void fixTiledBackground(View v)
		{
		// Repeats in both directions.
		fixTiledBackground(v, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

	public static void fixTiledBackground(View v, Shader.TileMode tileX, Shader.TileMode tileY)
		{
		// Only below Ice Cream Sandwich and only for BitmapDrawable backgrounds; anything else is
		// left unchanged.
		if((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) && v.getBackground() instanceof BitmapDrawable)
			((BitmapDrawable) v.getBackground()).setTileModeXY(tileX, tileY);
		}

	@Deprecated
	@Nullable
	public static String getPath(Context context, Uri uri)
		{
		// Delegates to DocumentHelper.getDocumentPath.
		return DocumentHelper.getDocumentPath(context, uri);
		}

	public static SharedPreferences getSettings(Context context)
		{
		// Every settings helper here reads and writes through the preferences returned by
		// A.getSettings.
		return A.getSettings(context);
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	public static void saveSetting(Context c, String key, String value)
		{
		SharedPreferences settings = AH.getSettings(c);
		// commit writes to disk before returning; the setSetting forms use apply instead.
		settings.edit().putString(key, value).commit();
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	public static void saveSetting(Context c, String key, int value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putInt(key, value).commit();
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	public static void saveSetting(Context c, String key, long value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putLong(key, value).commit();
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	public static void saveSetting(Context c, String key, float value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putFloat(key, value).commit();
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	public static void saveSetting(Context c, String key, boolean value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putBoolean(key, value).commit();
		}

	/**
	 * save a setting to the default shared preference file, synchronously
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public static void saveSetting(Context c, String key, Set<?> values)
		{
		SharedPreferences settings = AH.getSettings(c);
		// The unchecked cast lets any Set through here, and putStringSet treats the elements as
		// Strings.
		settings.edit().putStringSet(key, (Set<String>) values).commit();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	public static void setSetting(Context c, String key, String value)
		{
		SharedPreferences settings = AH.getSettings(c);
		// apply updates the in-memory values at once and writes to disk in the background.
		settings.edit().putString(key, value).apply();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	public static void setSetting(Context c, String key, int value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putInt(key, value).apply();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	public static void setSetting(Context c, String key, long value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putLong(key, value).apply();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	public static void setSetting(Context c, String key, float value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putFloat(key, value).apply();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	public static void setSetting(Context c, String key, boolean value)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putBoolean(key, value).apply();
		}

	/**
	 * save a setting to the default shared preference file
	 */
	@SuppressWarnings("unchecked")
	public static void setSetting(Context c, String key, Set<?> values)
		{
		SharedPreferences settings = AH.getSettings(c);
		settings.edit().putStringSet(key, (Set<String>) values).apply();
		}

	/**
	 * save a setting to the default shared preference file, choosing the type from the value's class
	 */
	public static void setSetting(Context c, String key, Object value)
		{
		// The branch is picked from the runtime class, so 3.5f is stored as a float while a Double
		// such as 3.5 matches no branch and ends in an Error; a null value throws on getClass.
		if(Boolean.class.isAssignableFrom(value.getClass()) ||
			boolean.class.isAssignableFrom(value.getClass()))
			{
			setSetting(c, key, (boolean) value);
			}
		else if(String.class.isAssignableFrom(value.getClass()))
			setSetting(c, key, (String) value);
		else if(Float.class.isAssignableFrom(value.getClass()) ||
			float.class.isAssignableFrom(value.getClass()))
			setSetting(c, key, (float) value);
		else if(Integer.class.isAssignableFrom(value.getClass()) ||
			int.class.isAssignableFrom(value.getClass()))
			setSetting(c, key, (int) value);
		else if(Long.class.isAssignableFrom(value.getClass()) ||
			long.class.isAssignableFrom(value.getClass()))
			setSetting(c, key, (long) value);
		else if(Set.class.isAssignableFrom(value.getClass()))
			setSetting(c, key, (Set) value);
		else
			throw new Error("Invalid value class: " + value.getClass());

		}

	/**
	 * @return was set or not
	 */
	public static boolean setOneTimeSetting(@NonNull Context context, @NonNull String key)
		{
		// Returns true only on the first call for a key, storing true then; apply updates memory
		// at once, so a second call right after already sees true and returns false.
		SharedPreferences settings = getSettings(context);
		boolean isSet = settings.getBoolean(key, false);
		if(!isSet)
			setSetting(context, key, true);
		return !isSet;
		}

	public static boolean isUiThread()
		{
		// False on threads without a looper, where myLooper is null.
		return Looper.myLooper() == Looper.getMainLooper();
		}

	public static void runOnUiThread(Activity activity, Runnable runnable)
		{
		// Runs at once on the main thread; otherwise the activity queues it.
		if(isUiThread())
			runnable.run();
		else
			activity.runOnUiThread(runnable);
		}

	/** @deprecated use runOnUiThread(Activity ..) */
	@Deprecated
	public static void runOnUiThread(final Runnable runnable)
		{
		// From a background thread an AsyncTask with an empty background step is used only because
		// onPostExecute runs on the main thread.
		if(isUiThread())
			runnable.run();
		else
			new AsyncTask<Void, Void, Void>()
				{
				@Override
				protected Void doInBackground(Void... params)
					{
					return null;
					}

				protected void onPostExecute(Void result)
					{
					runnable.run();
					}
				}.execute();
		}

	/** Run the code on Non-UI thread */
	@Deprecated
	public static void runOnNonUiThread(final Runnable action)
		{
		runOnNonUiThread(action, 0);
		}

	/** Run the code on Non-UI thread */
	@Deprecated
	public static void runOnNonUiThread(final Runnable action, final int milis)
		{
		// Only the case of already being off the main thread with no delay runs inline; a positive
		// delay always goes to an AsyncTask, even from a background thread.
		if(!isUiThread() && (milis <= 0))
			{
			action.run();
			}
		else
			new AsyncTask<Void, Void, Void>()
				{
				@Override
				protected Void doInBackground(Void... params)
					{
					if(milis > 0)
						try
							{
							// An interruption just ends the wait early, and the action still runs.
							Thread.sleep(milis);
							}
						catch(InterruptedException e)
							{
							}
					action.run();
					return null;
					}

				@Override
				protected void onPostExecute(Void result)
					{
					}
				}.execute();
		}

	/** @return the deepest cause of the given error */
	public static Throwable getRootError(Throwable e)
		{
		// Follows getCause until it is null; an error with no cause comes back as is.
		while(e.getCause() != null)
			e = e.getCause();
		return e;
		}

	/**
	 * if not found, return 0 (zero)
	 *
	 * @param array
	 * @param object
	 * @return
	 */
	public static int getArrayIndex(Object[] array, Object object)
		{
		// Not found also gives 0, the same as a match at index 0; a null element makes equals
		// throw before any match is found.
		int index = 0;
		for(int i = 0; i < array.length; i++)
			if(array[i].equals(object))
				{
				index = i;
				break;
				}
		return index;
		}

	public static String join(Object[] array, String separator)
		{
		// String concatenation turns null into "null": ["a", 1, null] with "," gives "a,1,null";
		// an empty array gives "".
		String ret = "";
		if(array.length == 0)
			return ret;

		ret = String.valueOf(array[0]);
		for(int i = 1; i < array.length; i++)
			{
			Object o = array[i];
			ret = ret + separator + o;
			}

		return ret;
		}

	public static int px(Context context, float dp)
		{
		// Same rounding as pxFromDp.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
		}

	public static int px(float pixels)
		{
		// Treats the value as dp.
		return px(pixels, TypedValue.COMPLEX_UNIT_DIP);
		}

	public static int px(float pixels, int dimType)
		{
		// Uses system-wide display metrics, not an app context, so px(10f,
		// TypedValue.COMPLEX_UNIT_SP) works without a Context.
		return Math.round(TypedValue.applyDimension(dimType, pixels,
			Resources.getSystem().getDisplayMetrics()));
		}

	public static int px(View view, float dp)
		{
		return Math
			.round(dp * view.getResources().getDisplayMetrics().density);
		}

	public static void downloadFile(String url, String outputFileName)
			throws MalformedURLException, FileNotFoundException, IOException
		{
		// URL.getContent must give an InputStream for the URL's protocol, or the cast throws; the
		// input is closed here and the output by the stream overload.
		InputStream is = (InputStream) new URL(url).getContent();
		try
			{
			FileOutputStream outputStream = new FileOutputStream(outputFileName);
			downloadFile(is, outputStream);
			}
		finally
			{
			is.close();
			}
		}

	public static void copyFile(String url, String outputFileName)
			throws MalformedURLException, FileNotFoundException, IOException
		{
		url = "file://" + url;
		downloadFile(url, outputFileName);
		}


	public static void downloadFile(InputStream inputStream, FileOutputStream outputStream)
			throws IOException
		{
		// The output is closed even when the copy throws; the input is left to the caller.
		try
			{
			IS.copyStream(inputStream, outputStream);
			}
		finally
			{
			outputStream.close();
			}
		}

	public static String padLeft(String s, int c)
		{
		// Adds one space per missing character up to length c: padLeft("ab", 5) gives "   ab", and
		// a string already c long or longer is returned unchanged.
		if(s == null)
			throw new IllegalArgumentException("invalid str=" + s);

		String ret = "";
		for(int i = c - s.length(); i > 0; i--)
			ret = ret.concat(" ");
		ret = ret.concat(s);
		return ret;
		}

	public static String padLeft(String s, int c, String filler)
		{
		if(s == null)
			throw new IllegalArgumentException("invalid str=" + s);

		String ret = "";
		// The filler is added once per missing character whatever its length, so padLeft("7", 3,
		// "ab") gives "abab7".
		for(int i = c - s.length(); i > 0; i--)
			ret = ret + filler;
		ret = ret.concat(s);
		return ret;
		}

	public static String padRight(String s, int c)
		{
		if(s == null)
			throw new IllegalArgumentException("invalid str=" + s);

		// padRight("ab", 4) gives "ab  ".
		String ret = "";
		ret = ret.concat(s);
		for(int i = c - s.length(); i > 0; i--)
			ret = ret.concat(" ");
		return ret;
		}

	/** will attempt to fill to the desired length, and returns an str with exactly the desired length */
	public static String fixedRight(String s, int c)
		{
		// Pads short strings and cuts long ones to exactly c: "abc" at 6 gives "abc   ",
		// "abcdefgh" at 6 gives "abcd..".
		return shrink(padRight(s, c), c);
		}

	/**
	 * на случаи где строку надо ограничить в заданных пределах
	 *
	 * @param s
	 * @param max_len
	 * @return
	 */
	public static String shrink(String s, int max_len)
		{
		if(s == null)
			return null;
		// The last two kept characters become "..": shrink("abcdef", 4) gives "ab..". max_len must
		// be at least 2 whenever s is longer, or substring throws.
		if(s.length() > max_len)
			return s.substring(0, max_len - 2) + "..";
		else
			return s;
		}

	/**
	 * на случаи где строку надо ограничить в заданных пределах, но символы увеличивают важность от конца
	 *
	 * @param s
	 * @param max_len
	 * @return
	 */
	public static String shrinkLeft(String s, int max_len)
		{
		// Keeps the end: shrinkLeft("abcdef", 4) gives "..ef". Unlike shrink, s must be non-null.
		if(s.length() > max_len)
			return ".." + s.substring(s.length() - (max_len - 2));
		else
			return s;
		}

	public static void downloadFileToDownloadsFolderAsync(final Activity activity,
			final String downloadUrl, final Runnable2<String, Throwable> runOnFinish)
		{
		// The download runs on a new thread, and runOnFinish is always called on the UI thread,
		// with the saved path on success or the error otherwise.
		new Thread(new Runnable()
			{
			@Override
			public void run()
				{
				try
					{
					// find the extension; defaults to jpg
					String url = downloadUrl;
					// The query is cut before the extension is looked for.
					int pos = url.indexOf("?");
					if(pos > -1)
						url = url.substring(0, pos);
					pos = url.lastIndexOf("/");
					String ext = "jpg";
					if((pos > -1) && (pos < url.length() - 1))
						{
						String fileName = url.substring(pos + 1);
						if(pos > -1)
							{
							// The text after the last dot must be exactly png, jpg, gif or bmp;
							// for a URL ending in /photo.PNG?x=1 the case differs, so jpg is used,
							// as it is for a trailing slash or a name without one of those
							// extensions.
							String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
							if(fileExt.equals("png") || fileExt.equals("jpg") || fileExt.equals("gif") ||
								fileExt.equals("bmp"))
								ext = fileExt;
							}
						}
					// The file goes into the public Downloads folder, named by the current time in
					// milliseconds.
					final String pubPath =
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							.getAbsoluteFile() + "/" + System.currentTimeMillis() + "." + ext;
					AH.downloadFile(downloadUrl, pubPath);
					activity.runOnUiThread(new Runnable()
						{
						@Override
						public void run()
							{
							runOnFinish.run(pubPath, null);
							}
						});
					}
				catch(final Throwable e)
					{
					e.printStackTrace();
					activity.runOnUiThread(new Runnable()
						{
						@Override
						public void run()
							{
							runOnFinish.run(null, e);
							}
						});
					}
				}
			}).start();
		}

	public static Intent getUrlIntent(String url)
		{
		// NEW_TASK lets a non-activity context start it, NO_HISTORY keeps the viewer out of the
		// back stack, and NEW_DOCUMENT opens it as its own recents entry.
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		return intent;
		}

	public static void launchUrl(Context context, String url)
		{
		// Throws ActivityNotFoundException when no app handles the URL.
		context.startActivity(getUrlIntent(url));
		}

	public static void launchDeveloperMarketUrl(Context context, String dev_id, String website)
		{
		// The query is "id=" plus the developer id, then whatever AMH.appendCampaignParams adds.
		StringBuffer pars = new StringBuffer();
		pars.append("id=" + dev_id);

		AMH.appendCampaignParams(pars, new AMH.PlayCampaignParameters(context, website));

		String url = pars.toString();

		// The market scheme goes to an installed store app; if starting it throws, usually because
		// no app handles that scheme, the same query is opened on the store's https web page.
		try
			{
			// 1st try
			launchUrl(context, "market://developer?" + url);
			}
		catch(Throwable e)
			{
			// 2nd try
			launchUrl(context, "https://play.google.com/store/apps/developer?" + url);
			}
		}

	public static void launchMarketUrl(Context context, String package_id, String website)
		{
		// Same two-step launch as launchDeveloperMarketUrl, with the app's package id.
		StringBuffer pars = new StringBuffer();
		pars.append("id=" + package_id);

		AMH.appendCampaignParams(pars, new AMH.PlayCampaignParameters(context, website));

		String url = pars.toString();

		try
			{
			// 1st try
			launchUrl(context, "market://details?" + url);
			}
		catch(Throwable e)
			{
			// 2nd try
			launchUrl(context, "https://play.google.com/store/apps/details?" + url);
			}
		}

	/**
	 * returns true if it s a styled theme
	 *
	 * @param theme
	 * @return
	 */
	public static boolean isStyledTheme(String theme)
		{
		// Exact, case-sensitive name matches; a null theme throws.
		return theme.equals("DarkStyled") || theme.equals("LightStyled") ||
			theme.equals("DarkBarStyled");
		}

	public static boolean isLightActionBar(String theme)
		{
		// Only these two names count as light.
		return theme.equals("Light") || theme.equals("LightStyled");
		}

	/**
	 * Show a toast
	 */
	@Deprecated
	public static void msg(@NonNull final Context context, final String message)
		{
		// A null context is an Error. The toast goes through the deprecated
		// runOnUiThread(Runnable), so it shows at once on the main thread and is queued otherwise.
		if(context == null)
			throw new Error("Invalid context=" + context);
		D.c(2, "message=" + message);
		runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				if(toast != null)
					toast.show();
				}
			});
		}

	/**
	 * Show a toast
	 */
	@Deprecated
	public static void msg(final Activity activity, final String message)
		{
		D.c(2, "message=" + message);
		// On the main thread a null activity is simply ignored; off the main thread the activity
		// must be non-null for runOnUiThread.
		if(Looper.myLooper() == Looper.getMainLooper())
			{
			if(activity == null)
				return;

			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			if(toast != null)
				toast.show();
			}
		else
			{
			activity.runOnUiThread(new Runnable()
				{
				@Override
				public void run()
					{
					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
					if(toast != null)
						toast.show();
					}
				});
			}
		}

	public static void hideKeyboard(Context c, View link)
		{
		// The keyboard is hidden for the window holding link; a null link or no input service does
		// nothing.
		InputMethodManager imm =
			(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		if((imm != null) && (link != null))
			{
			imm.hideSoftInputFromWindow(link.getWindowToken(), 0);
			}
		}

	@Deprecated
	public static void showKeyboard(Context c, View link)
		{
		InputMethodManager inputMgr =
			(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// No null checks here: both the service and link must exist.
		inputMgr.showSoftInput(link, InputMethodManager.SHOW_FORCED);
		}

	public static void showKeyboard(Context c)
		{
		InputMethodManager inputMgr =
			(InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the state, so it hides the keyboard if it is already showing.
		if(inputMgr != null)
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

	public static int pxFromSp(Context c, float sp)
		{
		float d = c.getResources().getDisplayMetrics().scaledDensity;
		double pixels = sp * d;
		// Adding 0.5 and truncating rounds positive values: 12.5sp at scaledDensity 3.0 is 37.5,
		// plus 0.5 gives 38.
		return (int) (pixels + 0.5);
		}

	public static int getResIdFromStyleAttr(Context c, int styleId, int attr)
		{
		// Any failure gives 0, the same as an unset attribute.
		try
			{
			TypedArray a = c.getTheme().obtainStyledAttributes(styleId, new int[] { attr });
			int attrRes = a.getResourceId(0, 0);
			a.recycle();
			return attrRes;
			}
		catch(Throwable e)
			{
			return 0;
			}
		}

	public static int getPxFromStyleAttr(Context c, int styleId, int attr)
		{
		try
			{
			TypedArray a = c.getTheme().obtainStyledAttributes(styleId, new int[] { attr });
			int dim = a.getDimensionPixelSize(0, 0);
			a.recycle();
			return dim;
			}
		catch(Throwable e)
			{
			return 0;
			}
		}

	public static int getResIdFromThemeAttr(Context c, int attr)
		{
		try
			{
			TypedArray a = c.getTheme().obtainStyledAttributes(new int[] { attr });
			int rid = a.getResourceId(0, 0);
			a.recycle();
			return rid;
			}
		catch(Throwable e)
			{
			return 0;
			}
		}

	public static int getPxFromThemeAttr(Context c, int attr)
		{
		try
			{
			TypedArray a = c.getTheme().obtainStyledAttributes(new int[] { attr });
			int dim = a.getDimensionPixelSize(0, 0);
			a.recycle();
			return dim;
			}
		catch(Throwable e)
			{
			return 0;
			}
		}

	public static int getResIdFromThemeStyleAttr(Context c, int themeAttr, int attr)
		{
		// Two steps: the theme attribute gives a style id, then attr is read from that style.
		int styleId = getResIdFromThemeAttr(c, themeAttr);
		return getResIdFromStyleAttr(c, styleId, attr);
		}

	public static String getDeviceName()
		{
		String ret = "";
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already begins with the manufacturer, only the model is used so the maker
		// is not repeated; otherwise both are joined with a space, each passed through
		// EM.capitalize as shown.
		if(model.startsWith(manufacturer))
			ret = EM.capitalize(model);
		else
			ret = EM.capitalize(manufacturer) + " " + model;
		return ret;
		}

	/**
	 * returns e.g. 480x800
	 *
	 * @param context
	 */
	public static Size getDeviceSize(Context context)
		{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Full pixel size from the context's display metrics.
		return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

	/**
	 * returns e.g. 400x630
	 *
	 * @param context
	 */
	public static Size getDeviceDPSize(Context context)
		{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Truncated to whole dp: 1080x1920 at density 3.0 gives 360x640, and 1080 at 2.625 gives
		// 411.
		return new Size((int) (displayMetrics.widthPixels / displayMetrics.density),
			(int) (displayMetrics.heightPixels / displayMetrics.density));
		}

	public static boolean isDeviceWidthBig(Context context)
		{
		// Strictly more than 400dp: a 360dp width is false and a 411dp width is true.
		int whichThreshold = 400; // dp
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels / displayMetrics.density > whichThreshold;
		}

	/**
	 * restart the current activity to apply a new skin, without animation
	 */
	@Deprecated
	public static void restartActivity(Activity activity)
		{
		D.printCallers();
		// The activity's own intent is reused with an "applying_skin" extra;
		// overridePendingTransition(0, 0) comes before finish so neither the closing nor the new
		// activity animates.
		Intent intent = activity.getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("applying_skin", true);

		activity.overridePendingTransition(0, 0);
		activity.finish();
		activity.startActivity(intent);
		}

	/**
	 * restart the current activity with the given intent, without animation
	 */
	public static void restartActivityQuick(@NonNull Activity activity, @NonNull Intent restartIntent)
		{
		// Same sequence as restartActivity with the caller's intent and no extra.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.overridePendingTransition(0, 0);
		activity.finish();
		activity.startActivity(restartIntent);
		}

	/**
	 * parses key="value" pairs split by separator; the quotes around values are removed
	 */
	public static ContentValues explode(String props, String separator)
		{
		// The separator is a regex for String.split, so separators with special characters such as
		// "|" must be escaped; a="1" and b="null" with " and " gives a mapped to "1" and b to
		// null.
		ContentValues ret = new ContentValues();
		String[] parts = props.split(separator);
		for(String part : parts)
			{
			String[] kvp = part.split("=");
			String nam = kvp[0];
			String val = kvp[1];
			// The first and last characters are cut off without checking they are quotes, so each
			// value must be at least two characters long.
			val = val.substring(1, val.length() - 1);
			if(val.equals("null"))
				val = null;
			ret.put(nam, val);
			}
		return ret;
		}

	public static String join(ContentValues cv)
		{
		// " and " matches explode's default use, so the two can round-trip.
		return join(cv, " and ");
		}

	/**
	 * joins ContentValues using the specified separator
	 */
	public static String join(ContentValues cv, String separator)
		{
		if(cv == null)
			return null;

		String ret = "";
		for(Map.Entry<String, Object> prop : cv.valueSet())
			{
			String nam = prop.getKey();
			String val = AR.getString(cv.get(nam));

			// A separator inside a key or value would split that pair wrongly when read back by
			// explode, so it is an Error.
			if(nam.indexOf(separator) > -1)
				throw new Error("separator [" + separator + "] found in key=[" + nam + "]");

			if((val != null) && (val.indexOf(separator) > -1))
				throw new Error("separator [" + separator + "] found in val=[" + val + "]");

			// Each entry becomes key="text", where text is AR.getString of the value, followed by
			// the separator.
			ret += nam;
			ret += "=";
			ret += "\"" + val + "\"";
			ret += separator;
			}

		// The trailing separator is cut; an empty ContentValues gives "".
		return ret.length() > separator.length() ?
			ret.substring(0, ret.length() - separator.length()) : ret;
		}

	/** RID to string */
	public static String getResIdHex(int id)
		{
		// Padded with zeros to eight hex digits: 0x7f0a0012 gives "0x7f0a0012" and 0x1f gives
		// "0x0000001f".
		return "0x" + padLeft(Integer.toHexString(id), 8, "0");
		}

	/**
	 * Show a toast
	 */
	@Deprecated
	public static void toast(Context c, String message)
		{
		// Shown at once, so it must run on a thread with a looper.
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
		}

	/**
	 * Show a toast
	 */
	@Deprecated
	public static void toast(Context c, int resId)
		{
		Toast.makeText(c, resId, Toast.LENGTH_LONG).show();
		}

	/** string() */
	public static String string(Context c, int id)
		{
		return c.getResources().getString(id);
		}

	/** string(). String formatted in with format parameters */
	public static String string(Context c, int id, Object... formatParams)
		{
		// The format arguments fill the string resource's placeholders.
		return c.getResources().getString(id, formatParams);
		}

	public static Uri getIntentFilePath(Intent data)
		{
		// The data URI is returned only when its path is present and not blank; a null intent
		// throws.
		if(data.getData() == null)
			return null;
		if(data.getData() == null)
			return null;
		if(data.getData().getPath() == null)
			return null;
		if(data.getData().getPath().trim().length() == 0)
			return null;
		return data.getData();
		}

	public static boolean appStartedStandard(Activity c)
		{
		// True for no intent, no action or ACTION_MAIN; false only for a different action, such as
		// when opened to view a file.
		boolean isActionMain = true;
		Intent i = c.getIntent();
		String a = null;
		if(i != null)
			a = i.getAction();
		if((a != null) && !a.equals(Intent.ACTION_MAIN))
			isActionMain = false;
		return isActionMain;
		}

	public static void initializeThemeInfo(Context context,
			Function1<String, Context> getDefaultThemeResourceId)
		{
		// Runs only while the theme list is empty, so later calls do nothing unless
		// updateThemesInfo left it empty.
		if(ThemeInfo.themes.size() == 0)
			{
			// The caller's default is computed before updateThemesInfo and assigned after it.
			String defRes = getDefaultThemeResourceId.run(context);
			ThemeInfo.updateThemesInfo(context);
			ThemeInfo.defaultThemeResourceId = defRes;
			if((ThemeInfo.defaultThemeResourceId == null) ||
				(ThemeInfo.defaultThemeResourceId.length() == 0))
				{
				// Fallback order for the default key: the caller's value, then the default_theme
				// string, then the first entry of ThemeInfo.themesResourceIds.
				ThemeInfo.defaultThemeResourceId = context.getString(R.string.default_theme);
				}
			if((ThemeInfo.defaultThemeResourceId == null) ||
				(ThemeInfo.defaultThemeResourceId.length() == 0))
				{
				ThemeInfo.defaultThemeResourceId = ThemeInfo.themesResourceIds[0];
				}
			}
		}

	public static void requestFocusWithoutKeyboard(Activity activity, View view)
		{
		D.w();

		// Focus is taken first and the keyboard then hidden through the same view's window token.
		view.requestFocus();

		hideKeyboard(activity, view);
		}

	/**
	 * Similar to {@link Context#obtainStyledAttributes(int[])}, but for attributes in
	 * {@link AttributeSet}
	 *
	 * @param context
	 * @param attributeSet
	 * 		The set of attributes in which to search for the desired attribute.
	 * @param attributeId
	 * 		The identifier of the attribute to retrieve.
	 * @param defaultResourceId
	 * 		Default value for the resource to return (if set on its own).
	 *
	 * @return Attribute resource identifier, or defaultResourceId if not found.
	 */
	@AttrRes
	public static int getAttributeSetResourceId(@NonNull final Context context,
			@NonNull final AttributeSet attributeSet, @AttrRes final int attributeId,
			@AttrRes final int defaultResourceId)
		{
		TypedArray typedArray = null;

		try
			{
			// With no default style attribute or resource, the value comes from the attribute set
			// or the theme.
			typedArray = context.obtainStyledAttributes(attributeSet, new int[] {

				attributeId }, 0, 0);

			// hasValue is checked first so an unresolved attribute gives defaultResourceId; the
			// array is recycled in the finally block even on this early return.
			if(! typedArray.hasValue(0))
				{
				return defaultResourceId;
				}

			return typedArray.getResourceId(0, defaultResourceId);
			}
		finally
			{
			if(typedArray != null)
				{
				typedArray.recycle();
				}
			}
		}

	public static boolean isLandscapeOrientation(Context contextToUse)
		{
		return contextToUse.getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE;
		}

	/**
	 * set an intent to show/share a file, might be image, video .. whatever file
	 *
	 * @param intent
	 * @param systemIndependentPath the file, shared through the app's file provider
	 * @param mimeType e.g. "image/jpeg"
	 */
	public static void setIntentFile(Context context, Intent intent, File systemIndependentPath, String mimeType)
		{
		// The file is shared as a content URI from getIntentFileUri, and the read grant lets the
		// receiving app open it.
		Uri finalLink = getIntentFileUri(context, systemIndependentPath);
		intent.setDataAndType(finalLink, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

	public static Uri getIntentFileUri(Context context, File systemIndependentPath)
		{
		// The authority is the package name plus ".fileprovider" and must match a provider
		// declared with that authority; FileProvider.getUriForFile throws IllegalArgumentException
		// for files outside its configured paths.
		String fileProviderAuthority = context.getApplicationContext().getPackageName()+".fileprovider";
		return FileProvider.getUriForFile(context, fileProviderAuthority, systemIndependentPath);
		}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isFirstInstall(Context context)
		{
		// Install and last-update times are equal until the app is updated, so this is false after
		// any update; a missing package counts as first install.
		boolean isFirst = false;
		try
			{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			isFirst = packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
			}
		catch(PackageManager.NameNotFoundException e)
			{
			isFirst = true;
			e.printStackTrace();
			}
		return isFirst;
		}

	public static long getInstallId(Context context)
		{
		// The first install time in milliseconds, or 0 when the package cannot be found.
		long firstInstallTime = 0;
		try
			{
			firstInstallTime =
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			}
		catch(PackageManager.NameNotFoundException e)
			{
			e.printStackTrace();
			}

		return firstInstallTime;
		}

	public static String getTextDebug(String message)
		{
		// Newlines become a literal backslash-n, then the text is cut to 1000 characters, so 1500
		// characters give the first 998 plus "..".
		message = message.replace("\n", "\\n");
		message = AH.shrink(message, 1000);
		return message;
		}

	public static String getSpannedDebug(Spanned spanned)
		{
		String ret = null;
		if(spanned != null)
			{
			// Every ParcelableSpan over the whole text is listed.
			ParcelableSpan[] body =
				spanned.getSpans(0, spanned.length(), ParcelableSpan.class);

			String spans = "";
			for(ParcelableSpan span : body)
				{
				spans += getParcelableSpanDebug(span);
				// Each span is followed by ", ", including the last one.
				spans += ", ";
				}

			ret =
				spanned.getClass().getSimpleName() + "(subSequence=" + getTextDebug(spanned.toString()) +
					", spans=" + body.length + "[" + spans + "])";
			}
		return ret;
		}

	public static String getParcelableSpanDebug(ParcelableSpan span)
		{
		String ret = null;
		if(span != null)
			{
			String shortName = "";
			// AlignmentSpan.Standard's simple name is just "Standard", so the outer name is
			// prefixed to keep it readable.
			if(span instanceof AlignmentSpan.Standard)
				shortName += "AlignmentSpan.";
			shortName += span.getClass().getSimpleName();
			ret = shortName + "(";
			// The checks are independent, so a span implementing several interfaces reports each
			// field, each ending with a comma.
			if(span instanceof ForegroundColorSpan)
				{
				ret += "foregroundColor=" + getColorDebug(((ForegroundColorSpan) span).getForegroundColor()) +
					",";
				}
			if(span instanceof RelativeSizeSpan)
				{
				ret += "sizeChange=" + ((RelativeSizeSpan) span).getSizeChange() + ",";
				}
			if(span instanceof StyleSpan)
				{
				ret += "style=" + ((StyleSpan) span).getStyle() + ",";
				}
			if(span instanceof AlignmentSpan)
				{
				ret += "alignment=" + ((AlignmentSpan) span).getAlignment() + ",";
				}
			ret += ")";
			}
		return ret;
		}

	public static String getByteArrayDebug(byte[] bytes)
		{
		String ret = null;
		// The length is glued in front without a separator: {1, 2} gives "2[1, 2]"; null gives
		// null.
		if(bytes != null)
			ret = bytes.length + Arrays.toString(bytes);
		return ret;
		}

	public static String getIntArrayDebug(int[] ints)
		{
		String ret = null;
		if(ints != null)
			ret = ints.length + Arrays.toString(ints);
		return ret;
		}

	public static String getFloatArrayDebug(float[] objects)
		{
		String ret = null;
		if(objects != null)
			ret = objects.length + Arrays.toString(objects);
		return ret;
		}

	public static String getObjectArrayDebug(Object[] objects)
		{
		String ret = null;
		if(objects != null)
			ret = objects.length + Arrays.toString(objects);
		return ret;
		}

	public static String getColorDebug(int color)
		{
		// 0x80336699 gives "#336699(r=51,g=102,b=153)".
		return getColorHex(color) + "(r=" + Color.red(color) + ",g=" + Color.green(color) +
			",b=" + Color.blue(color) + ")";
		}

	public static String getColorHex(int color)
		{
		// The mask drops the alpha byte, and six upper-case digits are printed: 0x80336699 gives
		// "#336699".
		return String.format("#%06X", (0xFFFFFF & color));
		}

	public static String getHashCode(Object o)
		{
		// Hex of hashCode with a leading "@", as in Object.toString.
		return "@" + Integer.toHexString(o.hashCode());
		}

	public static boolean isSubClassOfSuperClass(Class<?> subClass, Class<?> superClass)
		{
		boolean ret = false;
		// Null for either class gives false; a class counts as a subclass of itself.
		if((subClass != null) && (superClass != null))
			{
			ret = superClass.isAssignableFrom(subClass);
			}
		return ret;
		}

	public static boolean isAndroidTV(Context context)
		{
		boolean ret = false;

		// The UI mode service is assumed to be present; a null manager would throw here.
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		int currentModeType = uiModeManager.getCurrentModeType();
		ret = currentModeType == Configuration.UI_MODE_TYPE_TELEVISION;

		return ret;
		}

	public static boolean hasPermissions(Context context, String[] permissions)
		{
		boolean ret = true;
		// Every permission is checked, with no early exit, so each result can be printed with D.i
		// when BaseActivity.DEBUG_REQUEST_PERMISSIONS is set; an empty array gives true.
		for(String permission : permissions)
			{
			int check = ContextCompat.checkSelfPermission(context, permission);
			if(BaseActivity.DEBUG_REQUEST_PERMISSIONS)
				D.i(permission + "=" + check);
			if(check != PackageManager.PERMISSION_GRANTED)
				ret = false;
			}
		if(BaseActivity.DEBUG_REQUEST_PERMISSIONS)
			D.i("hasPermissions=" + ret);
		return ret;
		}

	public static void startNewTaskActivity(Activity a, Class<?> c)
		{
		// The explicit intent gets the new-task flags below before it starts.
		Intent intent = new Intent(a, c);
		setNewTaskActivityFlags(intent);
		a.startActivity(intent);
		}

	public static void setNewTaskActivityFlags(Intent intent)
		{
		// NEW_DOCUMENT with MULTIPLE_TASK opens a separate task on each launch, and
		// LAUNCH_ADJACENT asks for the neighbouring pane in multi-window mode.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
		}
	}
