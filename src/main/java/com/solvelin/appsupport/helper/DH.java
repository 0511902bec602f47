/*
 * Loads drawables, tints only those whose resource names mark them as single-color variants, and
 * stacks two drawables into one centered bitmap for selected and submenu icons. Color helpers
 * convert between HSV, HSL, sRGB and CIE Lab so a hue can be adjusted toward a target Lab
 * lightness, called intensity here. Theme colors come from AttributesResolver, while the name
 * pattern alone decides whether a tint is applied.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.zalvotec.helpers.Str;

import java.util.regex.Pattern;

public class DH {

	/**
	 * Matches names ending in _white or _black, optionally followed by a _<n>dp size, or ending in
	 * _alpha, with any prefix and an optional png, jpg, jpeg or gif extension; for example
	 * ic_add_white_24dp and ic_x_alpha.png match, ic_add_24dp does not.
	 */
	protected static final Pattern REG_ALPHA_RES_NAME = Pattern.compile("^.*((_white|_black)(_\\d+dp)?|_alpha)(\\.(png|jpe?g|gif))?$");


	// -------------------------------------------- LOAD --------------------------------------------/

	public static Drawable getDrawable(Context context, @DrawableRes int id) {
		return getDrawable(context.getResources(), id);
	}

	// Function to return the proper representation of a Drawable object from its
	// corresponding resource ID thus making sure we don't run into a deprecation error
	// under different versions of Android
	public static Drawable getDrawable(Resources resources, @DrawableRes int id) {
		// Ids of zero or below return null without touching Resources; from Lollipop on, the
		// overload taking a theme is called with null.
		if(id > 0) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				return resources.getDrawable(id, null);
			else
				return resources.getDrawable(id);
		}
		else {
			return null;
		}
	}

	// -------------------------------------------- TINTING CHECK / NAMES --------------------------------------------/


    /**
     * Checks if the drawable given in the styled attribute has a name matching REG_ALPHA_RES_NAME.
     */
	public static boolean isDrawableTintable(Context context, AttributeSet attrs, int defStyle, int defStyleRes, int index) {
		// The one-entry attribute array puts the value at index 0; its string form is read and the
		// TypedArray recycled before the name test.
		TypedArray array = context.obtainStyledAttributes(attrs, new int[] { index }, defStyle, defStyleRes);
		String drawableName = array.getString(0);
		array.recycle();

		return isDrawableNameTintable(drawableName);
	}

	public static boolean isDrawableNameTintable(String resourceName) {
		// Null or empty names are never tintable.
		return !Str.isEmpty(resourceName) && (REG_ALPHA_RES_NAME.matcher(resourceName).matches());
	}

	// -------------------------------------------- TINTING FUNCTIONS --------------------------------------------/


    public static Drawable getDrawable(Context context, @DrawableRes int id, @ColorInt int tint) {
        return getTintedDrawable(context, id, tint);
    }

    public static Drawable getDrawableTinted(Context c, @DrawableRes int id) { return getAttrTintedDrawable(c, id, R.attr.drawableTint); }

    public static Drawable getDrawableTintedMenuAction(Context c, @DrawableRes int id) { return getAttrTintedDrawable(c, id, R.attr.drawableTintMenuAction); }

    /**
     * Unlike the plain and menu-action variants, the id is first passed through
     * AttributesResolver.resolveAttrResourceId.
     */
    public static Drawable getDrawableTintedMenuDropdown(Context c, @DrawableRes int id) { return getAttrTintedDrawable(c, AttributesResolver.resolveAttrResourceId(c, id), R.attr.drawableTintMenuDropdown); }

    /**
     * The attribute becomes a color int before getTintedDrawable, so the name check still decides
     * whether that color is applied.
     */
    public static Drawable getAttrTintedDrawable(Context c, @DrawableRes int id, @AttrRes int attr) { return getTintedDrawable(c, id, AttributesResolver.resolveAttrColor(c, attr)); }


    /**
     * Tints drawable to selected color in case that its resource name is tintable.
     *
     * Otherwise the untinted drawable is returned; null is returned for resource 0.
     */
	public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableRes, @ColorInt int tintColor) {
		if (drawableRes == 0)
			return null;

        Drawable drawable = getDrawable(context, drawableRes);

        // The tint decision rests on the resource entry name, not on the drawable's content.
        String drawableName = context.getResources().getResourceEntryName(drawableRes);

        if (! isDrawableNameTintable(drawableName))
            return drawable;

		// Tint with requested color
		return tintDrawable(drawable, tintColor);
	}

	/** Tint argument-provided drawable with another attribute. Used for combined overlay drawables etc. */
	public static Drawable tintDrawableFromAttr(Context c, Drawable d, @AttrRes int attr) {
        int tintColor = AttributesResolver.resolveAttrColor(c, attr);
        return tintDrawable(d, tintColor);
	}

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int tintColor) {
        if (drawable == null)
            return null;
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();

        // A zero color resets the tint instead of applying a filter
        if (tintColor != 0) {
            // SRC_IN keeps the drawable's alpha and replaces its colors, so a white or black shape
            // comes out entirely in tintColor.
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC);

        }
        return drawable;
    }


    // -------------------------------------------- HSV/HSL/HSI GENERATION --------------------------------------------/


	public static int getColorForHue(int hue, float sat, float val) {
		// Builds the HSV color, measures its Lab lightness, then scales the value by val divided
		// by that lightness in a single pass; for example val 0.6 measured at 0.75 becomes 0.6 *
		// 0.8 = 0.48, darkening a hue that looks too light.
		float[] balanced = new float[] { hue, sat, val };
		int intColor = Color.HSVToColor(balanced);
		float intensity = getColorIntensity(intColor);

        val = val * (val/intensity);
        balanced[2] = val;
        return Color.HSVToColor(balanced);
	}

	public static int getColorForHSI(int hue, float sat, float wantedIntensity) {
		// Hue must lie in 0..360, saturation and intensity in 0..1; anything else throws
		// IllegalArgumentException.
		if ((hue < 0) || (hue > 360))
			throw new IllegalArgumentException("invalid hue=" + hue);
		if ((sat < 0) || (sat > 1.0f))
			throw new IllegalArgumentException("invalid sat=" + sat);
		if ((wantedIntensity < 0) || (wantedIntensity > 1.0f))
			throw new IllegalArgumentException("invalid intensity=" + wantedIntensity);

		float lum = wantedIntensity;
		int intColor;// Result

		float diff = 0;
		// Starts with lightness equal to the wanted intensity and shifts it by half the remaining
		// intensity gap each round; the loop stops once that half-gap is at most 0.05, returning
		// the color computed before the final shift. Example: wanted 0.5, first measured 0.3, so
		// diff 0.1 and lightness 0.6; if that measures 0.42, diff 0.04 ends the loop with the 0.6
		// color.
		do {
			lum += diff;

			// Compute color
			float[] hsl = new float[]{hue, sat, lum};
			intColor = DH.HSLToColor(hsl);

			// Check deviation
			float intensity = getColorIntensity(intColor);
			diff = (wantedIntensity - intensity) / 2.0f;
		} while ((Math.abs(diff) > 0.05));
		return intColor;
	}

	public static float getColorIntensity(int color) {
		// Intensity is the lightness in lab space
		float[] lab = rgb_to_lab(Color.red(color), Color.green(color), Color.blue(color));
		// Lab L runs 0..100, so the result runs 0..1: white gives 1.0 and black 0.
		return lab[0] / 100.0f;
	}

    // -------------------------------------------- COLOR CONVERSION --------------------------------------------/

    public static int HSLToColor(float hsl[]) { return HSLToColor(hsl[0], hsl[1], hsl[2]); }

    public static int HSLToColor(float h, float s, float l) {
        float hsv[] = hsl_to_hsv(h, s, l);
        // Hue is truncated to a whole degree before Color.HSVToColor.
        float[] balanced = new float[] { (int)hsv[0], hsv[1], hsv[2] };
        return Color.HSVToColor(balanced);
    }

    public static float[] ColorToHSL(int color) {
        float[] hsv = new float[3];
        // Goes through Android's HSV conversion and then hsv_to_hsl; hue passes through unchanged.
        Color.colorToHSV(color, hsv);
        return hsv_to_hsl(hsv[0], hsv[1], hsv[2]);
    }
	// -------------------------------------------- COLOR CONVERSION (RGB / LAB) --------------------------------------------/

	public static float[] rgb_to_lab(float _R, float _G, float _B) {
        // Inputs are 0..255 channels; each is scaled to 0..1 and gamma-expanded with the sRGB
        // curve, which is linear at or below 0.04045.
        double var_R = (_R / 255);
        double var_G = (_G / 255);
        double var_B = (_B / 255);
        if (var_R > 0.04045) {
            var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
        } else {
            var_R = var_R / 12.92;
        }
        if (var_G > 0.04045) {
            var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
        } else {
            var_G = var_G / 12.92;
        }
        if (var_B > 0.04045) {
            var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);
        } else {
            var_B = var_B / 12.92;
        }

        var_R = (float) (var_R * 100);
        var_G = var_G * 100;
        var_B = var_B * 100;

        //Observer. = 2°, Illuminant = D65
        double X = var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805;
        double Y = var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722;
        double Z = var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505;

        // Linear RGB on 0..100 has been mapped to XYZ; dividing by the D65 white point makes white
        // 1 on each axis.
        double var_X = (X / 95.047);
        double var_Y = (Y / 100);
        double var_Z = (Z / 108.883);

        // Cube root above 0.008856 and a linear segment below it; for pure white each ratio is
        // about 1, so L = 116 - 16 = 100 and a and b come out near 0.
        if (var_X > 0.008856) {
            var_X = Math.pow(var_X, (1.0 / 3.0));
        } else {
            var_X = (7.787 * var_X) + (16.0 / 116.0);
        }
        if (var_Y > 0.008856) {
            var_Y = Math.pow(var_Y, (1.0 / 3.0));
        } else {
            var_Y = (7.787 * var_Y) + (16.0 / 116.0);
        }
        if (var_Z > 0.008856) {
            var_Z = Math.pow(var_Z, (1.0 / 3.0));
        } else {
            var_Z = (7.787 * var_Z) + (16.0 / 116.0);
        }

        float L = (float) ((116 * var_Y) - 16);
        float a = (float) (500 * (var_X - var_Y));
        float b = (float) (200 * (var_Y - var_Z));

        return new float[] { L, a, b };
    }

    public static float[] lab_to_rgb(float L, float a, float b) {
        // Reference-X, Y and Z refer to specific illuminants and observers.
        double var_Y = (L + 16d) / 116d;
        // Reverses rgb_to_lab: the f values are recovered from L, a and b, cubed when the cube
        // exceeds 0.008856, and otherwise the linear segment is undone.
        double var_X = a / 500d + var_Y;
        double var_Z = var_Y - b / 200d;

        if (Math.pow(var_Y, 3) > 0.008856) {
            var_Y = Math.pow(var_Y, 3);
        } else {
            var_Y = (var_Y - 16d / 116d) / 7.787;
        }
        if (Math.pow(var_X, 3) > 0.008856) {
            var_X = Math.pow(var_X, 3);
        } else {
            var_X = (var_X - 16d / 116d) / 7.787;
        }
        if (Math.pow(var_Z, 3) > 0.008856) {
            var_Z = Math.pow(var_Z, 3);
        } else {
            var_Z = (var_Z - 16d / 116d) / 7.787;
        }

        // Observer= 2°, Illuminant= D65
        double referenceX = 95.047;
        double referenceY = 100.000;
        double referenceZ = 108.883;

        // Multiplying by the white point and dividing by 100 gives XYZ on 0..1, the scale the
        // inverse sRGB matrix expects.
        double X = referenceX * var_X / 100d;
        double Y = referenceY * var_Y / 100d;
        double Z = referenceZ * var_Z / 100d;

        double var_R = X * 3.2406 + Y * -1.5372 + Z * -0.4986;
        double var_G = X * -0.9689 + Y * 1.8758 + Z * 0.0415;
        double var_B = X * 0.0557 + Y * -0.2040 + Z * 1.0570;

        if (var_R > 0.0031308) {
            var_R = 1.055 * Math.pow(var_R, (1 / 2.4)) - 0.055;
        } else {
            var_R = 12.92 * var_R;
        }
        if (var_G > 0.0031308) {
            var_G = 1.055 * Math.pow(var_G, (1 / 2.4)) - 0.055;
        } else {
            var_G = 12.92 * var_G;
        }
        if (var_B > 0.0031308) {
            var_B = 1.055 * Math.pow(var_B, (1 / 2.4)) - 0.055;
        } else {
            var_B = 12.92 * var_B;
        }
        // Channels come back as floats on a 0..255 scale, neither rounded nor clamped, so Lab
        // values outside the sRGB gamut can land outside that range.
        float R = (float) (var_R * 255d);
        float G = (float) (var_G * 255d);
        float B = (float) (var_B * 255d);

        return new float [] { R, G, B };
    }

	// -------------------------------------------- COLOR MENU DRAWABLE --------------------------------------------/

	public static Drawable getSelectedDrawableTinted(Context context, @DrawableRes int iconRes) {
		// An iconRes of 0 makes getDrawableTintedMenuAction return null, which getCombinedDrawable
		// rejects with IllegalArgumentException.
		return getSelectedDrawable(context, getDrawableTintedMenuAction(context, iconRes));
	}

	public static Drawable getSelectedDrawable(Context context, @DrawableRes int iconRes) {
		return getSelectedDrawable(context, ContextCompat.getDrawable(context, iconRes));
	}

	public static Drawable getSelectedDrawable(Context context, Drawable icon) {
		// The accent-tinted selection background becomes the lower layer, so its intrinsic size
		// sets the size of the result.
		Drawable imgBackroundDrawable = ContextCompat.getDrawable(context, R.drawable.ic_selected_black_30dp);
		tintDrawableFromAttr(context, imgBackroundDrawable, R.attr.tintAccent);
		return getCombinedDrawable(context, imgBackroundDrawable, icon);
	}

	// -------------------------------------------- SUBMENU ICON --------------------------------------------/


	public static Drawable getSubmenuDrawableTintedMenuAction(@NonNull Context c, @DrawableRes int iconRes) { return getSubmenuDrawable(c, iconRes, R.attr.drawableTintMenuAction); }

	public static Drawable getSubmenuDrawableTintedMenuDropdown(@NonNull Context c, @DrawableRes int iconRes) { return getSubmenuDrawable(c, AttributesResolver.resolveAttrResourceId(c, iconRes), R.attr.drawableTintMenuDropdown); }

	public static Drawable getSubmenuDrawable(@NonNull Context c, @DrawableRes int iconRes, @AttrRes int tintAttr) {
		// One resolved color tints both the icon and the expand indicator, keeping the two layers
		// matched.
		int c4Tint = AttributesResolver.resolveAttrColor(c, tintAttr);
		Drawable icon = getTintedDrawable(c, iconRes, c4Tint);
		return getSubmenuDrawable(c, icon, c4Tint, tintAttr);
	}

	public static Drawable getSubmenuDrawable(@NonNull Context c, @NonNull Drawable icon, @AttrRes int tintAttr) {
		// Use Attr
		int c4Tint = AttributesResolver.resolveAttrColor(c, tintAttr);
		return getSubmenuDrawable(c, icon, c4Tint, tintAttr);
	}

	public static Drawable getSubmenuDrawable(@NonNull Context c, @NonNull Drawable icon, @ColorInt int c4Tint, @AttrRes int tintAttr) {
		// The expand indicator is the lower layer, so its intrinsic size sets the result's size
		// and the icon is centered on it.
		Drawable expandIndicatorTinted = ButtonMenu.getMenuItemIcon(c, R.drawable.ic_expandable_black_30dp, c4Tint, tintAttr);
		return getCombinedDrawable(c, expandIndicatorTinted, icon);
	}


	// -------------------------------------------- DRAWABLE COMBINATOR --------------------------------------------/

	public static Drawable getCombinedDrawable(Context context, @DrawableRes int bellowResId, @DrawableRes int aboveResId) {
		return getCombinedDrawable(context, ContextCompat.getDrawable(context, bellowResId), ContextCompat.getDrawable(context, aboveResId));
	}

	/**
	 * Combine two drawables so that are stacked and centered one upon another. Foreground doesn't have to be smaller.
	 * @param bellowIcon Background drawable.
	 * @param aboveIcon Foreground drawable.
	 */
	public static Drawable getCombinedDrawable(@NonNull Context context, @NonNull Drawable bellowIcon, @NonNull Drawable aboveIcon) {
        if (bellowIcon == null)
            throw new IllegalArgumentException("invalid bellowIcon=" + bellowIcon);
        if (aboveIcon == null)
            throw new IllegalArgumentException("invalid aboveIcon=" + aboveIcon);

		int bellowWidth = bellowIcon.getIntrinsicWidth();
		int bellowHeight = bellowIcon.getIntrinsicHeight();
		int aboveWidth = aboveIcon.getIntrinsicWidth();
		int aboveHeight = aboveIcon.getIntrinsicHeight();
		// The offsets center the foreground: 30x30 below and 24x24 above give margins of 3 and
		// bounds 3..27, while a 30 foreground over a 24 background gets -3 and is clipped at the
		// bitmap edges.
		int margin_left = (bellowWidth - aboveWidth) / 2;
		int margin_top = (bellowHeight - aboveHeight) / 2;
		// The bitmap takes the background's intrinsic size; a drawable without one reports -1, and
		// Bitmap.createBitmap throws for sizes of zero or below.
		Bitmap bitmapResult = Bitmap.createBitmap(bellowWidth, bellowHeight, Bitmap.Config.ARGB_8888);

		Canvas bitmapCanvas = new Canvas(bitmapResult);
		bellowIcon.setBounds(0, 0, bellowWidth, bellowHeight);
		aboveIcon.setBounds(margin_left, margin_top, aboveWidth + margin_left, aboveHeight + margin_top);
		bellowIcon.draw(bitmapCanvas);
		aboveIcon.draw(bitmapCanvas);

		return new BitmapDrawable(context.getResources(), bitmapResult);
	}

	/*
				Converts an HSL (hue-saturation-lightness) color value to HSV.
				*************************************************/
	public static float[] hsl_to_hsv(float h, float s, float l) {
		// Doubling lightness lets one formula cover both halves, scaling saturation by l below
		// mid-lightness and by 2 - l above it; s 1 with l 0.5 gives v 1 and saturation 1, while l
		// 0 yields 0/0 and a NaN saturation.
		l *= 2.0f;
		s *= l <= 1.0 ? l : 2.0 - l;
		float v = (l + s) / 2.0f;
		float s2 = (2 * s) / (l + s);

		return new float[]{h, s2, v};
	}

	public static float[] hsv_to_hsl(float h, float s, float v) {
		// Works on doubled lightness, which is halved only after saturation is derived; s 1 with v
		// 1 gives l 0.5 and saturation 1, while v 0 yields 0/0 and a NaN saturation.
		float l = (2 - s) * v;
		float s2 = (s * v) / (l <= 1.0f ? l : 2.0f - l);
		l /= 2.0f;

		return new float[]{h, s2, l};
	}
}
